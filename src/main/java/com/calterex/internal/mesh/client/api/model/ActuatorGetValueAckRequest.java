/*
 * Carries the one actuator type that a client asks a device to report, as a JSON body whose only
 * key is "Type". Jackson finds that key through the annotation on the getter and fills the field
 * through the setter, so the private field name never appears in the JSON. The ApiModel and
 * ApiModelProperty annotations only describe the model in generated Swagger documentation.
 */
package com.calterex.internal.mesh.client.api.model;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.wordnik.swagger.annotations.ApiModel;
import com.wordnik.swagger.annotations.ApiModelProperty;

@ApiModel(description = "Request Object for GetValueAck API for the Actuator model")
public class ActuatorGetValueAckRequest {

    /**
     * Starts as null. The Swagger metadata marks Type as required, but nothing in this class
     * checks it, so a request built without setType serializes Type as null.
     */
    private TypeEnum type = null;

    /**
     * Actuator type. The Type field is a 16-bit value that determines the actuator type.
     */
    public enum TypeEnum {
        /**
         * With Jackson's default enum handling each constant is written and read by its exact
         * name, e.g. "Type": "fan_speed". A name not listed here, or one in other casing, fails to
         * deserialize.
         */
        unknown, internal_air_temperature, external_air_temperature, desired_air_temperature, internal_humidity, external_humidity, external_dewpoint, internal_door, external_door, internal_window, external_window, solar_energy, number_of_activations, fridge_temperature, desired_fridge_temperature, freezer_temperature, desired_freezer_temperature, oven_temperature, desired_oven_temperature, seat_occupied, washing_machine_state, dish_washer_state, clothes_dryer_state, toaster_state, carbon_dioxide, carbon_monoxide, smoke, water_level, hot_water_temperature, cold_water_temperature, desired_water_temperature, cooker_hob_back_left_state, desired_cooker_hob_back_left_state, cooker_hob_front_left_state, desired_cooker_hob_front_left_state, cooker_hob_back_middle_state, desired_cooker_hob_back_middle_state, cooker_hob_front_middle_state, desired_cooker_hob_front_middle_state, cooker_hob_back_right_state, desired_cooker_hob_back_right_state, cooker_hob_front_right_state, desired_cooker_hob_front_right_state, desired_wakeup_alarm_time, desired_second_wakeup_alarm_time, passive_infrared_state, water_flowing, desired_water_flow, audio_level, desired_audio_level, fan_speed, desired_fan_speed, wind_speed, wind_speed_gust, wind_direction, wind_direction_gust, rain_fall_last_hour, rain_fall_today, barometric_pressure, soil_temperature, soil_moisure, window_cover_position, desired_window_cover_position, generic_1_byte, generic_2_byte
    };


    /**
     * Actuator type. The Type field is a 16-bit value that determines the actuator type.
     **/
    @JsonProperty("Type")
    @ApiModelProperty(required = true, value = "Actuator type. The Type field is a 16-bit value that determines the actuator type.")
    public TypeEnum getType() {
        return type;
    }

    public void setType(TypeEnum type) {
        this.type = type;
    }


    @Override
    public String toString() {
        // Prints the constant name, or null if none was set. For example, type wind_speed gives
        // the class header, the line "  Type: wind_speed" and a closing brace, each ending in a
        // newline.
        return "class ActuatorGetValueAckRequest {\n" +
                "  Type: " + type + "\n" +
                "}\n";
    }
}
