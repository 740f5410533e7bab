/*
 * Carries one or two sensor types to read, the first required and bound to the JSON property Type,
 * the second optional and bound to Type2. Each is held in its own enum type even though both list
 * the same constants, so code that fills the request picks from TypeEnum for the first slot and
 * Type2Enum for the second. Jackson writes and reads each by constant name, and toString prints
 * both, showing null for an absent second type.
 */
package com.calterex.internal.mesh.client.api.model;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.wordnik.swagger.annotations.ApiModel;
import com.wordnik.swagger.annotations.ApiModelProperty;

/**
 * Request Object for ReadValue API for the Sensor model
 **/
@ApiModel(description = "Request Object for ReadValue API for the Sensor model")
public class SensorReadValueRequest {


    /**
     * Constant order sets the ordinals, from unknown at 0 and internal_air_temperature at 1
     * through generic_2_byte last; any code that relies on ordinal() or compareTo follows this
     * order.
     */
    public enum TypeEnum {

        unknown, internal_air_temperature, external_air_temperature, desired_air_temperature, internal_humidity, external_humidity, external_dewpoint, internal_door, external_door, internal_window, external_window, solar_energy, number_of_activations, fridge_temperature, desired_fridge_temperature, freezer_temperature, desired_freezer_temperature, oven_temperature, desired_oven_temperature, seat_occupied, washing_machine_state, dish_washer_state, clothes_dryer_state, toaster_state, carbon_dioxide, carbon_monoxide, smoke, water_level, hot_water_temperature, cold_water_temperature, desired_water_temperature, cooker_hob_back_left_state, desired_cooker_hob_back_left_state, cooker_hob_front_left_state, desired_cooker_hob_front_left_state, cooker_hob_back_middle_state, desired_cooker_hob_back_middle_state, cooker_hob_front_middle_state, desired_cooker_hob_front_middle_state, cooker_hob_back_right_state, desired_cooker_hob_back_right_state, cooker_hob_front_right_state, desired_cooker_hob_front_right_state, desired_wakeup_alarm_time, desired_second_wakeup_alarm_time, passive_infrared_state, water_flowing, desired_water_flow, audio_level, desired_audio_level, fan_speed, desired_fan_speed, wind_speed, wind_speed_gust, wind_direction, wind_direction_gust, rain_fall_last_hour, rain_fall_today, barometric_pressure, soil_temperature, soil_moisure, window_cover_position, desired_window_cover_position, generic_1_byte, generic_2_byte
    }
    /**
     * Null until set; the required flag only describes the API model, and this class accepts a
     * missing first type.
     */
    private TypeEnum type = null;

    /**
     * Same names as TypeEnum but a distinct type, so asking for the same kind in both slots means
     * converting by name; for example, Type2Enum.valueOf(TypeEnum.smoke.name()) yields
     * Type2Enum.smoke.
     */
    public enum Type2Enum {

        unknown, internal_air_temperature, external_air_temperature, desired_air_temperature, internal_humidity, external_humidity, external_dewpoint, internal_door, external_door, internal_window, external_window, solar_energy, number_of_activations, fridge_temperature, desired_fridge_temperature, freezer_temperature, desired_freezer_temperature, oven_temperature, desired_oven_temperature, seat_occupied, washing_machine_state, dish_washer_state, clothes_dryer_state, toaster_state, carbon_dioxide, carbon_monoxide, smoke, water_level, hot_water_temperature, cold_water_temperature, desired_water_temperature, cooker_hob_back_left_state, desired_cooker_hob_back_left_state, cooker_hob_front_left_state, desired_cooker_hob_front_left_state, cooker_hob_back_middle_state, desired_cooker_hob_back_middle_state, cooker_hob_front_middle_state, desired_cooker_hob_front_middle_state, cooker_hob_back_right_state, desired_cooker_hob_back_right_state, cooker_hob_front_right_state, desired_cooker_hob_front_right_state, desired_wakeup_alarm_time, desired_second_wakeup_alarm_time, passive_infrared_state, water_flowing, desired_water_flow, audio_level, desired_audio_level, fan_speed, desired_fan_speed, wind_speed, wind_speed_gust, wind_direction, wind_direction_gust, rain_fall_last_hour, rain_fall_today, barometric_pressure, soil_temperature, soil_moisure, window_cover_position, desired_window_cover_position, generic_1_byte, generic_2_byte
    }
    /**
     * Left null when only one type is wanted; whether a null Type2 is then written as null or left
     * out depends on the ObjectMapper's inclusion settings, since this class carries no inclusion
     * annotation.
     */
    private Type2Enum type2 = null;


    /** Sensor type. The Type field is a 16-bit unsigned integer that determines the sensor type being read. **/
    @JsonProperty("Type")
    @ApiModelProperty(required = true, value = "Sensor type. The Type field is a 16-bit unsigned integer that determines the sensor type being read.")
    public TypeEnum getType() {
        return type;
    }
    /**
     * Setting the first type leaves type2 untouched; the two slots are independent.
     */
    public void setType(TypeEnum type) {
        this.type = type;
    }


    /** Sensor type. The Type field is a 16-bit unsigned integer that determines the second sensor type being read. This field is optional. **/
    @JsonProperty("Type2")
    @ApiModelProperty(required = false, value = "Sensor type. The Type field is a 16-bit unsigned integer that determines the second sensor type being read. This field is optional.")
    public Type2Enum getType2() {
        return type2;
    }
    public void setType2(Type2Enum type2) {
        this.type2 = type2;
    }



    @Override
    public String toString()  {
        StringBuilder sb = new StringBuilder();
        sb.append("class SensorReadValueRequest {\n");

        // Example: Type smoke with no Type2 prints as Type: smoke, then Type2: null, on separate
        // lines.
        sb.append("  Type: ").append(type).append("\n");
        sb.append("  Type2: ").append(type2).append("\n");
        sb.append("}\n");
        return sb.toString();
    }
}
