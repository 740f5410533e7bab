/*
 * Wraps the answer to a sensor types request: a status of Pending, Completed or TimeOut, a URL for
 * checking a pending request, and a list of SensorTypes entries, one per responding device.
 * Jackson maps the JSON keys status, status_url and types through the annotated getters.
 */
package com.calterex.internal.mesh.client.api.model;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.wordnik.swagger.annotations.ApiModel;
import com.wordnik.swagger.annotations.ApiModelProperty;

import java.util.ArrayList;
import java.util.List;

@ApiModel(description = "Response Object of Types API for model Sensor")
public class SensorTypesResponse   {
  
  public enum StatusEnum {
    Pending,Completed,TimeOut
  };
  private StatusEnum status = null;
  private String statusUrl = null;
  /**
   * Starts as an empty ArrayList, so getTypes returns null only after setTypes(null). The setter
   * stores the caller's list itself and the getter returns that same list, so edits through either
   * reference change this response.
   */
  private List<SensorTypes> types = new ArrayList<SensorTypes>();

  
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
   * The actual Sensor Types response object
   **/
  @JsonProperty("types")
  @ApiModelProperty(required = false, value = "The actual Sensor Types response object")
  public List<SensorTypes> getTypes() {
    return types;
  }
  public void setTypes(List<SensorTypes> types) {
    this.types = types;
  }

  

  @Override
  public String toString()  {
    StringBuilder sb = new StringBuilder();
    sb.append("class SensorTypesResponse {\n");
    
    sb.append("  status: ").append(status).append("\n");
    sb.append("  status_url: ").append(statusUrl).append("\n");
    sb.append("  types: ").append(types).append("\n");
    sb.append("}\n");
    return sb.toString();
  }
}
