/*
 * Holds one device's battery reading as decoded from JSON by Jackson, with each field bound to a
 * capitalised key such as "BatteryLevel". The getters and setters only read and write the fields.
 * toString renders them one per line, so a BatteryStateResponse that prints its list embeds this
 * text.
 */
package com.calterex.internal.mesh.client.api.model;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.wordnik.swagger.annotations.ApiModel;
import com.wordnik.swagger.annotations.ApiModelProperty;

/**
 * Battery State Response object.
 * 
 */
@ApiModel(description = "The actual Battery State response object")
public class BatteryState {
  
  /**
   * All three fields are boxed Integers that start as null, so a key missing from the JSON stays
   * null rather than becoming 0.
   */
  @JsonProperty("BatteryLevel")
  private Integer batteryLevel = null;
  @JsonProperty("BatteryState")
  private Integer batteryState = null;
  @JsonProperty("DeviceID")
  private Integer deviceId = null;

  
  /**
   * Battery level
   **/
  @ApiModelProperty(required = false, value = "Battery level")
  public Integer getBatteryLevel() {
    return batteryLevel;
  }
  public void setBatteryLevel(Integer batteryLevel) {
    this.batteryLevel = batteryLevel;
  }

  
  /**
   * State of the battery
   **/
  @ApiModelProperty(required = false, value = "State of the battery")
  public Integer getBatteryState() {
    return batteryState;
  }
  public void setBatteryState(Integer batteryState) {
    this.batteryState = batteryState;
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
  

  /**
   * A null field prints as the word null; for example, an entry with only DeviceID 7 set gives
   * "BatteryLevel: null".
   */
  @Override
  public String toString()  {
    StringBuilder sb = new StringBuilder();
    sb.append("class BatteryState {\n");
    
    sb.append("  BatteryLevel: ").append(batteryLevel).append("\n");
    sb.append("  BatteryState: ").append(batteryState).append("\n");
    sb.append("  DeviceID: ").append(deviceId).append("\n");
    sb.append("}\n");
    return sb.toString();
  }
}
