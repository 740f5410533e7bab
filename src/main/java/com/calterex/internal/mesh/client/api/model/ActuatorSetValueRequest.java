/*
 * Holds what a client sends to set one actuator value: an actuator type, and the value as a list
 * of integers. Jackson maps them to the JSON keys "Type" and "Value" through the getter
 * annotations. Callers fill both with setType and setValue before serializing; the class itself
 * checks neither field. toString shows both fields for logging.
 */
package com.calterex.internal.mesh.client.api.model;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.wordnik.swagger.annotations.ApiModel;
import com.wordnik.swagger.annotations.ApiModelProperty;

import java.util.ArrayList;
import java.util.List;

@ApiModel(description = "Request Object for SetValue API for the Actuator model")
public class ActuatorSetValueRequest {

    /**
     * Null until setType is called, even though Type is marked required in the Swagger metadata.
     */
    private TypeEnum type = null;
    /**
     * Starts as an empty list, so getValue returns null only after setValue(null). A request whose
     * value was never set serializes as "Value": [].
     */
    private List<Integer> value = new ArrayList<Integer>();

    /**
     * Actuator type. The Type field is the actuator type value being set.
     */
    public enum TypeEnum {
        /**
         * Jackson writes each constant by its exact name by default, so "Type" carries strings
         * such as "desired_fan_speed" rather than numbers.
         */
        unknown, internal_air_temperature, external_air_temperature, desired_air_temperature, internal_humidity, external_humidity, external_dewpoint, internal_door, external_door, internal_window, external_window, solar_energy, number_of_activations, fridge_temperature, desired_fridge_temperature, freezer_temperature, desired_freezer_temperature, oven_temperature, desired_oven_temperature, seat_occupied, washing_machine_state, dish_washer_state, clothes_dryer_state, toaster_state, carbon_dioxide, carbon_monoxide, smoke, water_level, hot_water_temperature, cold_water_temperature, desired_water_temperature, cooker_hob_back_left_state, desired_cooker_hob_back_left_state, cooker_hob_front_left_state, desired_cooker_hob_front_left_state, cooker_hob_back_middle_state, desired_cooker_hob_back_middle_state, cooker_hob_front_middle_state, desired_cooker_hob_front_middle_state, cooker_hob_back_right_state, desired_cooker_hob_back_right_state, cooker_hob_front_right_state, desired_cooker_hob_front_right_state, desired_wakeup_alarm_time, desired_second_wakeup_alarm_time, passive_infrared_state, water_flowing, desired_water_flow, audio_level, desired_audio_level, fan_speed, desired_fan_speed, wind_speed, wind_speed_gust, wind_direction, wind_direction_gust, rain_fall_last_hour, rain_fall_today, barometric_pressure, soil_temperature, soil_moisure, window_cover_position, desired_window_cover_position, generic_1_byte, generic_2_byte
    };


    /**
     * Actuator type. The Type field is the actuator type value being set.
     **/
    @JsonProperty("Type")
    @ApiModelProperty(required = true, value = "Actuator type. The Type field is the actuator type value being set.")
    public TypeEnum getType() {
        return type;
    }

    public void setType(TypeEnum type) {
        this.type = type;
    }


    /**
     * Actuator value. The Value field is the value that the actuator type.
     **/
    @JsonProperty("Value")
    @ApiModelProperty(required = true, value = "Actuator value. The Value field is the value that the actuator type.")
    public List<Integer> getValue() {
        return value;
    }

    /**
     * Stores the caller's list itself, not a copy, so later changes to that list alter this
     * request. getValue likewise hands out the live list.
     */
    public void setValue(List<Integer> value) {
        this.value = value;
    }


    @Override
    public String toString() {
        // The list prints through List.toString. For example, type fan_speed with value [3, 0]
        // yields the lines "  Type: fan_speed" and "  Value: [3, 0]".
        return "class ActuatorSetValueRequest {\n" +
                "  Type: " + type + "\n" +
                "  Value: " + value + "\n" +
                "}\n";
    }
}
