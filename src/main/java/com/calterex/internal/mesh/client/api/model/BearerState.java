/*
 * Holds one device's bearer configuration from a bearer state reply. It has the same three fields
 * and keys as BearerSetStateRequest, plus the DeviceID of the device that responded. Because the
 * types and keys match, values read here can be copied field by field into a new request to change
 * one setting while keeping the others.
 */
package com.calterex.internal.mesh.client.api.model;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.wordnik.swagger.annotations.ApiModel;
import com.wordnik.swagger.annotations.ApiModelProperty;

/**
 * Bearer state response object.
 * 
 */
@ApiModel(description = "The actual Bearer State response object")
public class BearerState {
  
  /**
   * Bit fields read back keep the same Integer encoding as the request. To test a bit, use value &
   * (1 << n); for example, 6 & (1 << 1) is 2, so bit 1 is set.
   */
  @JsonProperty("BearerRelayActive")
  private Integer bearerRelayActive = null;
  @JsonProperty("BearerEnabled")
  private Integer bearerEnabled = null;
  @JsonProperty("BearerPromiscuous")
  private Integer bearerPromiscuous = null;
  /**
   * Identifies which device sent this entry, since a reply list can hold entries from several
   * devices.
   */
  @JsonProperty("DeviceID")
  private Integer deviceId = null;

  
  /**
   * Bitfield of active relay bearers
   **/
  @ApiModelProperty(required = false, value = "Bitfield of active relay bearers")
  public Integer getBearerRelayActive() {
    return bearerRelayActive;
  }
  public void setBearerRelayActive(Integer bearerRelayActive) {
    this.bearerRelayActive = bearerRelayActive;
  }

  
  /**
   * Bitfield of enabled bearers
   **/
  @ApiModelProperty(required = false, value = "Bitfield of enabled bearers")
  public Integer getBearerEnabled() {
    return bearerEnabled;
  }
  public void setBearerEnabled(Integer bearerEnabled) {
    this.bearerEnabled = bearerEnabled;
  }

  
  /**
   * Relay all messages, regardless of MAC
   **/
  @ApiModelProperty(required = false, value = "Relay all messages, regardless of MAC")
  public Integer getBearerPromiscuous() {
    return bearerPromiscuous;
  }
  public void setBearerPromiscuous(Integer bearerPromiscuous) {
    this.bearerPromiscuous = bearerPromiscuous;
  }

  
  /**
   * Id of the responding device
   **/
  @ApiModelProperty(required = false, value = "Id of the responding device")
  public Integer getDeviceId() {
    return deviceId;
  }
  public void setDeviceId(Integer deviceId) {
    this.deviceId = deviceId;
  }
  

  @Override
  public String toString()  {
    StringBuilder sb = new StringBuilder();
    sb.append("class BearerState {\n");
    
    sb.append("  BearerRelayActive: ").append(bearerRelayActive).append("\n");
    sb.append("  BearerEnabled: ").append(bearerEnabled).append("\n");
    sb.append("  BearerPromiscuous: ").append(bearerPromiscuous).append("\n");
    sb.append("  DeviceID: ").append(deviceId).append("\n");
    sb.append("}\n");
    return sb.toString();
  }
}
