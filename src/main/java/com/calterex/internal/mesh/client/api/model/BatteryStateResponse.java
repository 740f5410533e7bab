/*
 * Wraps the reply of the battery state request: a status, a URL for checking pending replies, and
 * the per-device BatteryState entries under the "state" key. Jackson fills each field through its
 * annotation. The class only moves data between JSON and Java and does not act on the status
 * itself.
 */
package com.calterex.internal.mesh.client.api.model;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.wordnik.swagger.annotations.ApiModel;
import com.wordnik.swagger.annotations.ApiModelProperty;

import java.util.ArrayList;
import java.util.List;

/**
 * Battery State Response object.
 * 
 */
@ApiModel(description = "Response Object of State API for model Battery")
public class BatteryStateResponse {
  
  /**
   * Jackson maps the JSON string to a constant by its exact name under default settings, so
   * "Pending" matches but "pending" does not.
   */
  @JsonProperty("status")
  private StatusEnum status = null;
  @JsonProperty("status_url")
  private String statusUrl = null;
  /**
   * Starts as an empty list, so getState returns null only after setState(null). The getter hands
   * out this same list, so changes made through it alter this object.
   */
  @JsonProperty("state")
  private List<BatteryState> state = new ArrayList<BatteryState>();

  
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
   * The actual Battery State response object
   **/
  @ApiModelProperty(required = false, value = "The actual Battery State response object")
  public List<BatteryState> getState() {
    return state;
  }
  public void setState(List<BatteryState> state) {
    this.state = state;
  }
  

  @Override
  public String toString()  {
    StringBuilder sb = new StringBuilder();
    sb.append("class BatteryStateResponse {\n");
    
    sb.append("  status: ").append(status).append("\n");
    sb.append("  status_url: ").append(statusUrl).append("\n");
    sb.append("  state: ").append(state).append("\n");
    sb.append("}\n");
    return sb.toString();
  }
  
  
  public enum StatusEnum {
    Pending, Completed, TimeOut,
  };
}
