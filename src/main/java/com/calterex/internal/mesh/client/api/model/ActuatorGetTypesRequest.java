package com.calterex.internal.mesh.client.api.model;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.wordnik.swagger.annotations.ApiModel;
import com.wordnik.swagger.annotations.ApiModelProperty;

/**
 * Jackson model for the GetTypes call; the single field serialises under the JSON key "FirstType".
 */
@ApiModel(description = "Request Object for GetTypes API for the Actuator model")
public class ActuatorGetTypesRequest {

    /**
     * Stays null until set, and Jackson omits nothing by default, so an unset request sends
     * "FirstType": null although the property is marked required.
     */
    private FirstTypeEnum firstType = null;

    /**
     * First type to fetch. The FirstType field is a 16-bit unsigned integer that determines the first Type that can be returned in the corresponding ACTUATOR_TYPES message.
     */
    public enum FirstTypeEnum {
        /**
         * Jackson matches these constants by name, so renaming one (including the spelling
         * soil_moisure) changes the JSON it reads and writes. Reordering changes each constant's
         * ordinal, which matters to any code that maps types by position.
         */
        unknown, internal_air_temperature, external_air_temperature, desired_air_temperature, internal_humidity, external_humidity, external_dewpoint, internal_door, external_door, internal_window, external_window, solar_energy, number_of_activations, fridge_temperature, desired_fridge_temperature, freezer_temperature, desired_freezer_temperature, oven_temperature, desired_oven_temperature, seat_occupied, washing_machine_state, dish_washer_state, clothes_dryer_state, toaster_state, carbon_dioxide, carbon_monoxide, smoke, water_level, hot_water_temperature, cold_water_temperature, desired_water_temperature, cooker_hob_back_left_state, desired_cooker_hob_back_left_state, cooker_hob_front_left_state, desired_cooker_hob_front_left_state, cooker_hob_back_middle_state, desired_cooker_hob_back_middle_state, cooker_hob_front_middle_state, desired_cooker_hob_front_middle_state, cooker_hob_back_right_state, desired_cooker_hob_back_right_state, cooker_hob_front_right_state, desired_cooker_hob_front_right_state, desired_wakeup_alarm_time, desired_second_wakeup_alarm_time, passive_infrared_state, water_flowing, desired_water_flow, audio_level, desired_audio_level, fan_speed, desired_fan_speed, wind_speed, wind_speed_gust, wind_direction, wind_direction_gust, rain_fall_last_hour, rain_fall_today, barometric_pressure, soil_temperature, soil_moisure, window_cover_position, desired_window_cover_position, generic_1_byte, generic_2_byte
    };


    /**
     * First type to fetch. The FirstType field is a 16-bit unsigned integer that determines the first Type that can be returned in the corresponding ACTUATOR_TYPES message.
     **/
    @JsonProperty("FirstType")
    @ApiModelProperty(required = true, value = "First type to fetch. The FirstType field is a 16-bit unsigned integer that determines the first Type that can be returned in the corresponding ACTUATOR_TYPES message.")
    public FirstTypeEnum getFirstType() {
        return firstType;
    }

    /**
     * No check is made here; null is stored as given.
     */
    public void setFirstType(FirstTypeEnum firstType) {
        this.firstType = firstType;
    }


    @Override
    public String toString() {
        // Uses the enum constant name, or "null" when unset.
        return "class ActuatorGetTypesRequest {\n" +
                "  FirstType: " + firstType + "\n" +
                "}\n";
    }
}
