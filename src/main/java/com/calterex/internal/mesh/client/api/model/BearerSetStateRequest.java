/*
 * Carries the three bearer settings sent in a set-state request, each serialised by Jackson under
 * its capitalised key. Nothing here validates the values. The required flags on the Swagger
 * annotations only document the API, so nothing in this class stops a request from being built
 * with a field still null.
 */
package com.calterex.internal.mesh.client.api.model;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.wordnik.swagger.annotations.ApiModel;
import com.wordnik.swagger.annotations.ApiModelProperty;

/**
 * Request Objecr for set state.
 * 
 */
@ApiModel(description = "Request Object for SetState API for the Bearer model")
public class BearerSetStateRequest {
  
  /**
   * Bit fields are held as plain Integers; for example, 5 (binary 101) has bits 0 and 2 set.
   * Callers must combine the bits themselves, since this class has no mask constants or range
   * checks.
   */
  @JsonProperty("BearerRelayActive")
  private Integer bearerRelayActive = null;
  @JsonProperty("BearerEnabled")
  private Integer bearerEnabled = null;
  @JsonProperty("BearerPromiscuous")
  private Integer bearerPromiscuous = null;

  
  /**
   * Bit field of active relay bearers that are used to relay messages to.
   **/
  @ApiModelProperty(required = true, value = "Bit field of active relay bearers that are used to relay messages to.")
  public Integer getBearerRelayActive() {
    return bearerRelayActive;
  }
  public void setBearerRelayActive(Integer bearerRelayActive) {
    this.bearerRelayActive = bearerRelayActive;
  }

  
  /**
   * Bit field of enabled bearers.
   **/
  @ApiModelProperty(required = true, value = "Bit field of enabled bearers.")
  public Integer getBearerEnabled() {
    return bearerEnabled;
  }
  public void setBearerEnabled(Integer bearerEnabled) {
    this.bearerEnabled = bearerEnabled;
  }

  
  /**
   * Relay all messages, regardless of MAC
   **/
  @ApiModelProperty(required = true, value = "Relay all messages, regardless of MAC")
  public Integer getBearerPromiscuous() {
    return bearerPromiscuous;
  }
  public void setBearerPromiscuous(Integer bearerPromiscuous) {
    this.bearerPromiscuous = bearerPromiscuous;
  }
  

  /**
   * Lists the fields in the same order and under the same names as their JSON keys.
   */
  @Override
  public String toString()  {
    StringBuilder sb = new StringBuilder();
    sb.append("class BearerSetStateRequest {\n");
    
    sb.append("  BearerRelayActive: ").append(bearerRelayActive).append("\n");
    sb.append("  BearerEnabled: ").append(bearerEnabled).append("\n");
    sb.append("  BearerPromiscuous: ").append(bearerPromiscuous).append("\n");
    sb.append("}\n");
    return sb.toString();
  }
}
