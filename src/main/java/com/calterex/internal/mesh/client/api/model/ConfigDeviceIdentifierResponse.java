/*
 * Wraps the reply of the device identifier request: a status, a URL for checking pending replies,
 * and the ConfigDeviceIdentifier entries read from the "device_identifier" key. The keys here are
 * lower case with underscores, unlike the capitalised keys of the entry class. A field can be
 * renamed freely, but its @JsonProperty value must stay as it is for the JSON to keep binding.
 */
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
@ApiModel(description = "Response Object of DeviceIdentifier API for model Config")
public class ConfigDeviceIdentifierResponse {
  
  @JsonProperty("status")
  private StatusEnum status = null;
  @JsonProperty("status_url")
  private String statusUrl = null;
  /**
   * The Java name deviceIdentifier differs from the JSON key device_identifier; the annotation,
   * not the field name, decides the mapping.
   */
  @JsonProperty("device_identifier")
  private List<ConfigDeviceIdentifier> deviceIdentifier = new ArrayList<ConfigDeviceIdentifier>();

  
  /**
   * Status of the request - Pending,Completed or TimeOut
   **/
  @ApiModelProperty(required = false, value = "Status of the request - Pending,Completed or TimeOut")
  public StatusEnum getStatus() {
    return status;
  }
  public void setStatus(StatusEnum status) {
    this.status = status;
  }

  
  /**
   * Status check URL for pending responses.
   **/
  @ApiModelProperty(required = false, value = "Status check URL for pending responses.")
  public String getStatusUrl() {
    return statusUrl;
  }
  public void setStatusUrl(String statusUrl) {
    this.statusUrl = statusUrl;
  }

  
  /**
   * The actual Config DeviceIdentifier response object
   **/
  @ApiModelProperty(required = false, value = "The actual Config DeviceIdentifier response object")
  public List<ConfigDeviceIdentifier> getDeviceIdentifier() {
    return deviceIdentifier;
  }
  public void setDeviceIdentifier(List<ConfigDeviceIdentifier> deviceIdentifier) {
    this.deviceIdentifier = deviceIdentifier;
  }
  

  /**
   * Each nested entry is printed through its own toString, so the output spans several lines per
   * entry inside the list's square brackets.
   */
  @Override
  public String toString()  {
    StringBuilder sb = new StringBuilder();
    sb.append("class ConfigDeviceIdentifierResponse {\n");
    
    sb.append("  status: ").append(status).append("\n");
    sb.append("  status_url: ").append(statusUrl).append("\n");
    sb.append("  device_identifier: ").append(deviceIdentifier).append("\n");
    sb.append("}\n");
    return sb.toString();
  }
  
  
  public enum StatusEnum {
    Pending, Completed, TimeOut,
  };
}
