/*
 * Wraps the answer to a sensor state request: a status of Pending, Completed or TimeOut, a URL for
 * checking a pending request, and the list of SensorState entries. Jackson maps the JSON keys
 * status, status_url and state through the annotated getters.
 */
package com.calterex.internal.mesh.client.api.model;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.wordnik.swagger.annotations.ApiModel;
import com.wordnik.swagger.annotations.ApiModelProperty;

import java.util.ArrayList;
import java.util.List;

@ApiModel(description = "Response Object of State API for model Sensor")
public class SensorStateResponse   {
  
  public enum StatusEnum {
    Pending,Completed,TimeOut
  };
  private StatusEnum status = null;
  private String statusUrl = null;
  /**
   * Starts as an empty ArrayList, so getState returns null only after setState(null). The setter
   * keeps the caller's list itself, not a copy, and the getter hands back that same list, so
   * changes made through either side show up here.
   */
  private List<SensorState> state = new ArrayList<SensorState>();

  
  /**
   * Status of the request - Pending,Completed or TimeOut
   **/
  @JsonProperty("status")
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
  @JsonProperty("status_url")
  @ApiModelProperty(required = false, value = "Status check URL for pending responses.")
  public String getStatusUrl() {
    return statusUrl;
  }
  public void setStatusUrl(String statusUrl) {
    this.statusUrl = statusUrl;
  }

  
  /**
   * The actual Sensor State response object
   **/
  @JsonProperty("state")
  @ApiModelProperty(required = false, value = "The actual Sensor State response object")
  public List<SensorState> getState() {
    return state;
  }
  public void setState(List<SensorState> state) {
    this.state = state;
  }

  

  @Override
  public String toString()  {
    StringBuilder sb = new StringBuilder();
    sb.append("class SensorStateResponse {\n");
    
    sb.append("  status: ").append(status).append("\n");
    sb.append("  status_url: ").append(statusUrl).append("\n");
    sb.append("  state: ").append(state).append("\n");
    sb.append("}\n");
    return sb.toString();
  }
}
