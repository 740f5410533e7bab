/*
 * Carries a sensor reading from a device: a primary sensor type with its value, an optional second
 * type and value, and the responding device id. Jackson maps the keys Type, Value, Type2, Value2
 * and DeviceID onto the fields through the annotated getters. SensorValueResponse holds these
 * objects in its value list. Each value is kept as a plain list of Integer, and reading those
 * numbers according to the matching type is left to the caller.
 */
package com.calterex.internal.mesh.client.api.model;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.wordnik.swagger.annotations.ApiModel;
import com.wordnik.swagger.annotations.ApiModelProperty;

import java.util.ArrayList;
import java.util.List;

@ApiModel(description = "The actual Sensor Value response object")
public class SensorValue   {
  
  public enum TypeEnum {
    /**
     * Constants are matched to JSON by exact name. With Jackson's default settings, an
     * unrecognized name makes deserialization fail rather than mapping to unknown.
     */
    unknown,internal_air_temperature,external_air_temperature,desired_air_temperature,internal_humidity,external_humidity,external_dewpoint,internal_door,external_door,internal_window,external_window,solar_energy,number_of_activations,fridge_temperature,desired_fridge_temperature,freezer_temperature,desired_freezer_temperature,oven_temperature,desired_oven_temperature,seat_occupied,washing_machine_state,dish_washer_state,clothes_dryer_state,toaster_state,carbon_dioxide,carbon_monoxide,smoke,water_level,hot_water_temperature,cold_water_temperature,desired_water_temperature,cooker_hob_back_left_state,desired_cooker_hob_back_left_state,cooker_hob_front_left_state,desired_cooker_hob_front_left_state,cooker_hob_back_middle_state,desired_cooker_hob_back_middle_state,cooker_hob_front_middle_state,desired_cooker_hob_front_middle_state,cooker_hob_back_right_state,desired_cooker_hob_back_right_state,cooker_hob_front_right_state,desired_cooker_hob_front_right_state,desired_wakeup_alarm_time,desired_second_wakeup_alarm_time,passive_infrared_state,water_flowing,desired_water_flow,audio_level,desired_audio_level,fan_speed,desired_fan_speed,wind_speed,wind_speed_gust,wind_direction,wind_direction_gust,rain_fall_last_hour,rain_fall_today,barometric_pressure,soil_temperature,soil_moisure,window_cover_position,desired_window_cover_position,generic_1_byte,generic_2_byte
  };
  private TypeEnum type = null;
  /**
   * The value is paired with type only by convention. Nothing here checks that the list length
   * suits the type or that its entries fall in any range, so a list such as [23, 1] is stored
   * exactly as given.
   */
  private List<Integer> value = new ArrayList<Integer>();
  
  public enum Type2Enum {
    /**
     * Type2Enum lists the same constants as TypeEnum but is a separate Java type, so a TypeEnum
     * cannot be passed to setType2. Converting needs Type2Enum.valueOf(type.name()).
     */
    unknown,internal_air_temperature,external_air_temperature,desired_air_temperature,internal_humidity,external_humidity,external_dewpoint,internal_door,external_door,internal_window,external_window,solar_energy,number_of_activations,fridge_temperature,desired_fridge_temperature,freezer_temperature,desired_freezer_temperature,oven_temperature,desired_oven_temperature,seat_occupied,washing_machine_state,dish_washer_state,clothes_dryer_state,toaster_state,carbon_dioxide,carbon_monoxide,smoke,water_level,hot_water_temperature,cold_water_temperature,desired_water_temperature,cooker_hob_back_left_state,desired_cooker_hob_back_left_state,cooker_hob_front_left_state,desired_cooker_hob_front_left_state,cooker_hob_back_middle_state,desired_cooker_hob_back_middle_state,cooker_hob_front_middle_state,desired_cooker_hob_front_middle_state,cooker_hob_back_right_state,desired_cooker_hob_back_right_state,cooker_hob_front_right_state,desired_cooker_hob_front_right_state,desired_wakeup_alarm_time,desired_second_wakeup_alarm_time,passive_infrared_state,water_flowing,desired_water_flow,audio_level,desired_audio_level,fan_speed,desired_fan_speed,wind_speed,wind_speed_gust,wind_direction,wind_direction_gust,rain_fall_last_hour,rain_fall_today,barometric_pressure,soil_temperature,soil_moisure,window_cover_position,desired_window_cover_position,generic_1_byte,generic_2_byte
  };
  /**
   * When the second reading is absent, type2 stays null while value2 stays an empty list, so
   * toString shows Type2: null and Value2: [].
   */
  private Type2Enum type2 = null;
  private List<Integer> value2 = new ArrayList<Integer>();
  private Integer deviceId = null;

  
  /**
   * Sensor type. The Type field is a 16-bit unsigned integer that determines the sensor type of the value.
   **/
  @JsonProperty("Type")
  @ApiModelProperty(required = false, value = "Sensor type. The Type field is a 16-bit unsigned integer that determines the sensor type of the value.")
  public TypeEnum getType() {
    return type;
  }
  public void setType(TypeEnum type) {
    this.type = type;
  }

  
  /**
   * Sensor value. The Value field is from 1 to 4 octets in length; the format of this field is determined by the Type field.
   **/
  @JsonProperty("Value")
  @ApiModelProperty(required = false, value = "Sensor value. The Value field is from 1 to 4 octets in length; the format of this field is determined by the Type field.")
  public List<Integer> getValue() {
    return value;
  }
  /**
   * Stores the given list reference, so the object then shares it with the caller. A null argument
   * is accepted and later returned unchanged by getValue.
   */
  public void setValue(List<Integer> value) {
    this.value = value;
  }

  
  /**
   * Sensor type. The Type field is a 16-bit unsigned integer that determines the second sensor type of the value. This field is optional, and can be zero octets in length.
   **/
  @JsonProperty("Type2")
  @ApiModelProperty(required = false, value = "Sensor type. The Type field is a 16-bit unsigned integer that determines the second sensor type of the value. This field is optional, and can be zero octets in length.")
  public Type2Enum getType2() {
    return type2;
  }
  public void setType2(Type2Enum type2) {
    this.type2 = type2;
  }

  
  /**
   * Sensor value. The Value field is from 1 to 4 octets in length; the format of this field is determined by the Type2 field. This field shall only be included if the Type2 field exists.
   **/
  @JsonProperty("Value2")
  @ApiModelProperty(required = false, value = "Sensor value. The Value field is from 1 to 4 octets in length; the format of this field is determined by the Type2 field. This field shall only be included if the Type2 field exists.")
  public List<Integer> getValue2() {
    return value2;
  }
  /**
   * value2 is not cleared or checked against type2. Setting value2 without type2 therefore leaves
   * numbers with no type to interpret them.
   */
  public void setValue2(List<Integer> value2) {
    this.value2 = value2;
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
   * Prints every field on its own line, showing empty lists as [] and unset enums or device id as
   * null, which makes a missing second reading easy to spot in logs.
   */
  @Override
  public String toString()  {
    StringBuilder sb = new StringBuilder();
    sb.append("class SensorValue {\n");
    
    sb.append("  Type: ").append(type).append("\n");
    sb.append("  Value: ").append(value).append("\n");
    sb.append("  Type2: ").append(type2).append("\n");
    sb.append("  Value2: ").append(value2).append("\n");
    sb.append("  DeviceID: ").append(deviceId).append("\n");
    sb.append("}\n");
    return sb.toString();
  }
}
