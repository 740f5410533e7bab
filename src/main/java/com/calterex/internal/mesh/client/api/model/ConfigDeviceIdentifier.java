package com.calterex.internal.mesh.client.api.model;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.wordnik.swagger.annotations.ApiModel;
import com.wordnik.swagger.annotations.ApiModelProperty;

import java.util.ArrayList;
import java.util.List;

/**
 * Config DeviceIdentifier Response object.
 * 
 */
@ApiModel(description = "The actual Config DeviceIdentifier response object")
public class ConfigDeviceIdentifier {
  
  /**
   * A 64-bit hash carried as a list of Integers; the list's element order and length are set by
   * the server, and no check is made here.
   */
  @JsonProperty("DeviceHash")
  private List<Integer> deviceHash = new ArrayList<Integer>();
  /**
   * DeviceID tells apart entries when several devices answer.
   */
  @JsonProperty("DeviceID")
  private Integer deviceId = null;

  
  /**
   * Hash of the DeviceUUID. The DeviceHash field is a 64-bit hash of the DeviceUUID that is used to identify this device.
   **/
  @ApiModelProperty(required = false, value = "Hash of the DeviceUUID. The DeviceHash field is a 64-bit hash of the DeviceUUID that is used to identify this device.")
  public List<Integer> getDeviceHash() {
    return deviceHash;
  }
  public void setDeviceHash(List<Integer> deviceHash) {
    this.deviceHash = deviceHash;
  }

  
  /**
   * Id of the responding device
   **/
  @ApiModelProperty(required = false, value = "Id of the responding device")
  public Integer getDeviceId() {
    return deviceId;
  }
  public void setDeviceId(Integer deviceId) {
    this.deviceId = deviceId;
  }
  

  @Override
  public String toString()  {
    StringBuilder sb = new StringBuilder();
    sb.append("class ConfigDeviceIdentifier {\n");
    
    sb.append("  DeviceHash: ").append(deviceHash).append("\n");
    sb.append("  DeviceID: ").append(deviceId).append("\n");
    sb.append("}\n");
    return sb.toString();
  }
}
