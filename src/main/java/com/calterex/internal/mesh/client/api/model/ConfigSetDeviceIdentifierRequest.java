/*
 * Builds the request that assigns a new DeviceID to the device identified by DeviceHash,
 * serialised by Jackson under the keys "DeviceHash" and "DeviceID". Both fields are marked
 * required in the API documentation, yet the class accepts and prints either one while it is
 * unset.
 */
package com.calterex.internal.mesh.client.api.model;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.wordnik.swagger.annotations.ApiModel;
import com.wordnik.swagger.annotations.ApiModelProperty;

import java.util.ArrayList;
import java.util.List;

/**
 * Request Object for SetDeviceIdentifier.
 * 
 */
@ApiModel(description = "Request Object for SetDeviceIdentifier API for the Config model")
public class ConfigSetDeviceIdentifierRequest {
  
  /**
   * Starts as an empty list, so a request whose hash is never set serialises as an empty JSON
   * array rather than null. Elements are written in list order.
   */
  @JsonProperty("DeviceHash")
  private List<Integer> deviceHash = new ArrayList<Integer>();
  @JsonProperty("DeviceID")
  private Integer deviceId = null;

  
  /**
   * The DeviceHash for the device that will have a new DeviceID.
   **/
  @ApiModelProperty(required = true, value = "The DeviceHash for the device that will have a new DeviceID.")
  public List<Integer> getDeviceHash() {
    return deviceHash;
  }
  public void setDeviceHash(List<Integer> deviceHash) {
    this.deviceHash = deviceHash;
  }

  
  /**
   * The new DeviceID for the device identified by DeviceHash.
   **/
  @ApiModelProperty(required = true, value = "The new DeviceID for the device identified by DeviceHash.")
  public Integer getDeviceId() {
    return deviceId;
  }
  public void setDeviceId(Integer deviceId) {
    this.deviceId = deviceId;
  }
  

  /**
   * Prints the hash as a bracketed list; for example, two elements appear as [1, 2].
   */
  @Override
  public String toString()  {
    StringBuilder sb = new StringBuilder();
    sb.append("class ConfigSetDeviceIdentifierRequest {\n");
    
    sb.append("  DeviceHash: ").append(deviceHash).append("\n");
    sb.append("  DeviceID: ").append(deviceId).append("\n");
    sb.append("}\n");
    return sb.toString();
  }
}
