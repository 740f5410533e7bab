/*
 * Holds one sensor's reported state: the sensor type it describes, how often its value repeats,
 * and the id of the device that answered. Jackson maps the JSON keys Type, RepeatInterval and
 * DeviceID onto the fields through the annotated getters. The Swagger annotations only document
 * the model. Instances are collected in the state list of SensorStateResponse.
 */
package com.calterex.internal.mesh.client.api.model;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.wordnik.swagger.annotations.ApiModel;
import com.wordnik.swagger.annotations.ApiModelProperty;

@ApiModel(description = "The actual Sensor State response object")
public class SensorState   {
  
  public enum TypeEnum {
    /**
     * Jackson reads and writes these constants by their exact names, so renaming or removing one
     * breaks any JSON that uses that name. With Jackson's default settings, an unrecognized name
     * makes deserialization fail rather than falling back to unknown. Inserting a constant shifts
     * the ordinal of every later one, which matters only to code that relies on ordinal().
     */
    unknown,internal_air_temperature,external_air_temperature,desired_air_temperature,internal_humidity,external_humidity,external_dewpoint,internal_door,external_door,internal_window,external_window,solar_energy,number_of_activations,fridge_temperature,desired_fridge_temperature,freezer_temperature,desired_freezer_temperature,oven_temperature,desired_oven_temperature,seat_occupied,washing_machine_state,dish_washer_state,clothes_dryer_state,toaster_state,carbon_dioxide,carbon_monoxide,smoke,water_level,hot_water_temperature,cold_water_temperature,desired_water_temperature,cooker_hob_back_left_state,desired_cooker_hob_back_left_state,cooker_hob_front_left_state,desired_cooker_hob_front_left_state,cooker_hob_back_middle_state,desired_cooker_hob_back_middle_state,cooker_hob_front_middle_state,desired_cooker_hob_front_middle_state,cooker_hob_back_right_state,desired_cooker_hob_back_right_state,cooker_hob_front_right_state,desired_cooker_hob_front_right_state,desired_wakeup_alarm_time,desired_second_wakeup_alarm_time,passive_infrared_state,water_flowing,desired_water_flow,audio_level,desired_audio_level,fan_speed,desired_fan_speed,wind_speed,wind_speed_gust,wind_direction,wind_direction_gust,rain_fall_last_hour,rain_fall_today,barometric_pressure,soil_temperature,soil_moisure,window_cover_position,desired_window_cover_position,generic_1_byte,generic_2_byte
  };
  /**
   * All three fields start null and stay null when the key is absent, so a getter returns null
   * rather than a default value.
   */
  private TypeEnum type = null;
  private Integer repeatInterval = null;
  private Integer deviceId = null;

  
  /**
   * Sensor type. The Type field is a 16-bit unsigned integer that determines the sensor type for the associated state.
   **/
  @JsonProperty("Type")
  @ApiModelProperty(required = false, value = "Sensor type. The Type field is a 16-bit unsigned integer that determines the sensor type for the associated state.")
  public TypeEnum getType() {
    return type;
  }
  public void setType(TypeEnum type) {
    this.type = type;
  }

  
  /**
   * How often the sensor value is repeated.
   **/
  @JsonProperty("RepeatInterval")
  @ApiModelProperty(required = false, value = "How often the sensor value is repeated.")
  public Integer getRepeatInterval() {
    return repeatInterval;
  }
  public void setRepeatInterval(Integer repeatInterval) {
    this.repeatInterval = repeatInterval;
  }

  
  /**
   * Id of the responding device
   **/
  @JsonProperty("DeviceID")
  @ApiModelProperty(required = false, value = "Id of the responding device")
  public Integer getDeviceId() {
    return deviceId;
  }
  public void setDeviceId(Integer deviceId) {
    this.deviceId = deviceId;
  }

  

  /**
   * Builds a multi-line debug dump. StringBuilder.append writes a null field as the text null, so
   * an object with only deviceId 5 set prints Type: null, RepeatInterval: null and DeviceID: 5.
   */
  @Override
  public String toString()  {
    StringBuilder sb = new StringBuilder();
    sb.append("class SensorState {\n");
    
    sb.append("  Type: ").append(type).append("\n");
    sb.append("  RepeatInterval: ").append(repeatInterval).append("\n");
    sb.append("  DeviceID: ").append(deviceId).append("\n");
    sb.append("}\n");
    return sb.toString();
  }
}
