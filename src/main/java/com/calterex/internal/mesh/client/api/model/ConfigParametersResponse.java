/*
 * Wraps the reply of the Config Parameters request: the request status, a URL to check while the
 * reply is Pending, and one ConfigParameters entry per responding device under "parameters". Like
 * the other response wrappers, it declares its own nested StatusEnum. These constants are
 * therefore a separate type from those of, for example, BatteryStateResponse, and cannot be
 * assigned or compared across the classes.
 */
package com.calterex.internal.mesh.client.api.model;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.wordnik.swagger.annotations.ApiModel;
import com.wordnik.swagger.annotations.ApiModelProperty;

import java.util.ArrayList;
import java.util.List;

/**
 * Config Parameters Response object.
 * 
 */
@ApiModel(description = "Response Object of Parameters API for model Config")
public class ConfigParametersResponse {
  
  @JsonProperty("status")
  private StatusEnum status = null;
  @JsonProperty("status_url")
  private String statusUrl = null;
  /**
   * Begins empty, so iterating over it before any data arrives runs zero times instead of
   * throwing.
   */
  @JsonProperty("parameters")
  private List<ConfigParameters> parameters = new ArrayList<ConfigParameters>();

  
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
   * The actual Config Parameters response object
   **/
  @ApiModelProperty(required = false, value = "The actual Config Parameters response object")
  public List<ConfigParameters> getParameters() {
    return parameters;
  }
  public void setParameters(List<ConfigParameters> parameters) {
    this.parameters = parameters;
  }
  

  @Override
  public String toString()  {
    StringBuilder sb = new StringBuilder();
    sb.append("class ConfigParametersResponse {\n");
    
    sb.append("  status: ").append(status).append("\n");
    sb.append("  status_url: ").append(statusUrl).append("\n");
    sb.append("  parameters: ").append(parameters).append("\n");
    sb.append("}\n");
    return sb.toString();
  }
  
  
  /**
   * The constant names must match the JSON strings exactly, since Jackson maps enums by name by
   * default.
   */
  public enum StatusEnum {
    Pending, Completed, TimeOut,
  };
}
