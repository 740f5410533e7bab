/*
 * Wraps the reply of the Config Info request, pairing the request status and a URL for pending
 * replies with the ConfigInfo entries under the "info" key. Each ConfigInfo carries its own Info
 * type, so each entry shows which piece of information it answers without outside context.
 */
package com.calterex.internal.mesh.client.api.model;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.wordnik.swagger.annotations.ApiModel;
import com.wordnik.swagger.annotations.ApiModelProperty;

import java.util.ArrayList;
import java.util.List;

/**
 * Config Info Response object.
 * 
 */
@ApiModel(description = "Response Object of Info API for model Config")
public class ConfigInfoResponse {
  
  /**
   * Holds Pending, Completed or TimeOut, or null if the key was absent. Nothing in the class ties
   * this value to whether the info list is filled.
   */
  @JsonProperty("status")
  private StatusEnum status = null;
  @JsonProperty("status_url")
  private String statusUrl = null;
  @JsonProperty("info")
  private List<ConfigInfo> info = new ArrayList<ConfigInfo>();

  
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
   * The actual Config Info response object
   **/
  @ApiModelProperty(required = false, value = "The actual Config Info response object")
  public List<ConfigInfo> getInfo() {
    return info;
  }
  /**
   * Stores the given list without copying it, so later changes the caller makes to that list show
   * up here.
   */
  public void setInfo(List<ConfigInfo> info) {
    this.info = info;
  }
  

  @Override
  public String toString()  {
    StringBuilder sb = new StringBuilder();
    sb.append("class ConfigInfoResponse {\n");
    
    sb.append("  status: ").append(status).append("\n");
    sb.append("  status_url: ").append(statusUrl).append("\n");
    sb.append("  info: ").append(info).append("\n");
    sb.append("}\n");
    return sb.toString();
  }
  
  
  public enum StatusEnum {
    Pending, Completed, TimeOut,
  };
}
