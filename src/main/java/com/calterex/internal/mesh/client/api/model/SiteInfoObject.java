/*
 * Pairs one mesh id with the UUID strings of its gateways. Jackson maps the JSON keys mesh_id and
 * gateways_uuid through the annotated getters.
 */
package com.calterex.internal.mesh.client.api.model;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.wordnik.swagger.annotations.ApiModel;
import com.wordnik.swagger.annotations.ApiModelProperty;

import java.util.ArrayList;
import java.util.List;

@ApiModel(description = "Info Object of a site's meshes and gateway sent along with Create, Update and Get Site Info calls.")
public class SiteInfoObject   {
  
  private String meshId = null;
  /**
   * Starts as an empty list, so a site with no gateways prints gateways_uuid: []. The setter
   * stores the caller's list itself, and a null argument is kept as null.
   */
  private List<String> gatewaysUuid = new ArrayList<String>();

  
  /**
   * Mesh ID
   **/
  @JsonProperty("mesh_id")
  @ApiModelProperty(required = false, value = "Mesh ID")
  public String getMeshId() {
    return meshId;
  }
  public void setMeshId(String meshId) {
    this.meshId = meshId;
  }

  
  /**
   * Gateway UUID
   **/
  @JsonProperty("gateways_uuid")
  @ApiModelProperty(required = false, value = "Gateway UUID")
  public List<String> getGatewaysUuid() {
    return gatewaysUuid;
  }
  public void setGatewaysUuid(List<String> gatewaysUuid) {
    this.gatewaysUuid = gatewaysUuid;
  }

  

  @Override
  public String toString()  {
    StringBuilder sb = new StringBuilder();
    sb.append("class SiteInfoObject {\n");
    
    sb.append("  mesh_id: ").append(meshId).append("\n");
    sb.append("  gateways_uuid: ").append(gatewaysUuid).append("\n");
    sb.append("}\n");
    return sb.toString();
  }
}
