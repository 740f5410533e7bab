package com.calterex.internal.mesh.client.api.model;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.wordnik.swagger.annotations.ApiModel;
import com.wordnik.swagger.annotations.ApiModelProperty;

/**
 * Config Parameter Response object.
 * 
 */
@ApiModel(description = "The actual Config Parameters response object")
public class ConfigParameters {
  
  /**
   * Fields are boxed Integers with null defaults, so a device that omits a key leaves it null
   * rather than zero.
   */
  @JsonProperty("TxInterval")
  private Integer txInterval = null;
  @JsonProperty("TxDuration")
  private Integer txDuration = null;
  @JsonProperty("RxDutyCycle")
  private Integer rxDutyCycle = null;
  @JsonProperty("TxPower")
  private Integer txPower = null;
  /**
   * The Java name is lowercase ttl, while the JSON key is "TTL"; the accessors are getttl and
   * setttl.
   */
  @JsonProperty("TTL")
  private Integer ttl = null;
  @JsonProperty("DeviceID")
  private Integer deviceId = null;

  
  /**
   * The transmit interval for this device. The TxInterval field is a 16-bit unsigned integer in milliseconds that determines the interval between transmitting messages.
   **/
  @ApiModelProperty(required = false, value = "The transmit interval for this device. The TxInterval field is a 16-bit unsigned integer in milliseconds that determines the interval between transmitting messages.")
  public Integer getTxInterval() {
    // Unsigned 16-bit in milliseconds, so the range is 0 to 65535; Integer holds it without sign
    // trouble.
    return txInterval;
  }
  public void setTxInterval(Integer txInterval) {
    this.txInterval = txInterval;
  }

  
  /**
   * How long a single transmission should occur for. The TxDuration, or transmit duration field is a 16-bit unsigned integer in milliseconds that determines the duration of transmission for a single message.
   **/
  @ApiModelProperty(required = false, value = "How long a single transmission should occur for. The TxDuration, or transmit duration field is a 16-bit unsigned integer in milliseconds that determines the duration of transmission for a single message.")
  public Integer getTxDuration() {
    return txDuration;
  }
  public void setTxDuration(Integer txDuration) {
    this.txDuration = txDuration;
  }

  
  /**
   * How much time this device listens for messages. The RxDutyCycle, or receiver duty cycle field is an 8-bit unsigned integer in 1/255ths of a second that determines how often the device listens for CSRmesh messages. Note: The value 0x00 implies that the device does not listen for messages. The value 0xFF implies that the device continuously listens for messages.
   **/
  @ApiModelProperty(required = false, value = "How much time this device listens for messages. The RxDutyCycle, or receiver duty cycle field is an 8-bit unsigned integer in 1/255ths of a second that determines how often the device listens for CSRmesh messages. Note: The value 0x00 implies that the device does not listen for messages. The value 0xFF implies that the device continuously listens for messages.")
  public Integer getRxDutyCycle() {
    // Expressed in 255ths of a second, 0 to 255: 0 means the device never listens, 255 means it
    // always listens, and 51 means about 0.2 s.
    return rxDutyCycle;
  }
  public void setRxDutyCycle(Integer rxDutyCycle) {
    this.rxDutyCycle = rxDutyCycle;
  }

  
  /**
   * How loud should this device transmit messages. The TxPower, or transmit power field is an 8-bit signed integer in decibels that determines the radio transmit power for a device.
   **/
  @ApiModelProperty(required = false, value = "How loud should this device transmit messages. The TxPower, or transmit power field is an 8-bit signed integer in decibels that determines the radio transmit power for a device.")
  public Integer getTxPower() {
    // Signed 8-bit decibels, so negative values such as -10 are valid; the range is -128 to 127.
    return txPower;
  }
  public void setTxPower(Integer txPower) {
    this.txPower = txPower;
  }

  
  /**
   * The initial default time to live for messages. The TimeToLive field is an 8-bit unsigned integer that determines the default value for the TTL packet field in an MTL packet.
   **/
  @ApiModelProperty(required = false, value = "The initial default time to live for messages. The TimeToLive field is an 8-bit unsigned integer that determines the default value for the TTL packet field in an MTL packet.")
  public Integer getttl() {
    // The accessor name getttl is not JavaBean-style, but the @JsonProperty on the field still
    // binds "TTL" regardless of the accessor name.
    return ttl;
  }
  /**
   * Renaming this accessor to setTtl would not change the JSON, since the field annotation sets
   * the key.
   */
  public void setttl(Integer ttl) {
    this.ttl = ttl;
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
    sb.append("class ConfigParameters {\n");
    
    // Output labels use the JSON key names, for example "TTL" rather than "ttl".
    sb.append("  TxInterval: ").append(txInterval).append("\n");
    sb.append("  TxDuration: ").append(txDuration).append("\n");
    sb.append("  RxDutyCycle: ").append(rxDutyCycle).append("\n");
    sb.append("  TxPower: ").append(txPower).append("\n");
    sb.append("  TTL: ").append(ttl).append("\n");
    sb.append("  DeviceID: ").append(deviceId).append("\n");
    sb.append("}\n");
    return sb.toString();
  }
}
