/*
 * Wraps the answer to a sensor value request: a status of Pending, Completed or TimeOut, a URL for
 * checking a pending request, and the list of SensorValue readings. Jackson maps the JSON keys
 * status, status_url and value through the annotated getters.
 */
package com.calterex.internal.mesh.client.api.model;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.wordnik.swagger.annotations.ApiModel;
import com.wordnik.swagger.annotations.ApiModelProperty;

import java.util.ArrayList;
import java.util.List;

@ApiModel(description = "Response Object of Value API for model Sensor")
public class SensorValueResponse   {
  
  public enum StatusEnum {
    Pending,Completed,TimeOut
  };
  private StatusEnum status = null;
  private String statusUrl = null;
  /**
   * Starts as an empty ArrayList, so getValue returns null only after setValue(null). The setter
   * keeps the caller's list itself rather than a copy, and the getter returns that same list, so
   * both sides see each other's changes.
   */
  private List<SensorValue> value = new ArrayList<SensorValue>();

  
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
   * The actual Sensor Value response object
   **/
  @JsonProperty("value")
  @ApiModelProperty(required = false, value = "The actual Sensor Value response object")
  public List<SensorValue> getValue() {
    return value;
  }
  public void setValue(List<SensorValue> value) {
    this.value = value;
  }

  

  @Override
  public String toString()  {
    StringBuilder sb = new StringBuilder();
    sb.append("class SensorValueResponse {\n");
    
    sb.append("  status: ").append(status).append("\n");
    sb.append("  status_url: ").append(statusUrl).append("\n");
    sb.append("  value: ").append(value).append("\n");
    sb.append("}\n");
    return sb.toString();
  }
}
