/*
 * Wraps a bearer state reply: its request status, a URL to check while the reply is still Pending,
 * and the BearerState entries under "state". The class only converts between JSON and Java. It
 * does not poll the URL or change the status itself.
 */
package com.calterex.internal.mesh.client.api.model;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.wordnik.swagger.annotations.ApiModel;
import com.wordnik.swagger.annotations.ApiModelProperty;

import java.util.ArrayList;
import java.util.List;

/**
 * Bearer Response object.
 * 
 */
@ApiModel(description = "Response Object of State API for model Bearer")
public class BearerStateResponse {
  
  /**
   * Stays null until the JSON supplies a value. Under Jackson's default settings, a status string
   * that matches none of the three constant names makes deserialisation fail.
   */
  @JsonProperty("status")
  private StatusEnum status = null;
  @JsonProperty("status_url")
  private String statusUrl = null;
  /**
   * Each element is one device's reply, so a request answered by three devices yields three
   * entries. The empty list is only the starting value.
   */
  @JsonProperty("state")
  private List<BearerState> state = new ArrayList<BearerState>();

  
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
   * The actual Bearer State response object
   **/
  @ApiModelProperty(required = false, value = "The actual Bearer State response object")
  public List<BearerState> getState() {
    return state;
  }
  public void setState(List<BearerState> state) {
    this.state = state;
  }
  

  @Override
  public String toString()  {
    StringBuilder sb = new StringBuilder();
    sb.append("class BearerStateResponse {\n");
    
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
