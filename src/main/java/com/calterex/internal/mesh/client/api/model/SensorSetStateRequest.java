/*
 * Carries the settings for a sensor state request: a required sensor Type and a required
 * RepeatInterval, bound to the JSON properties Type and RepeatInterval. The type is an enum
 * written and read by constant name, and the interval is a boxed Integer, so both stay null until
 * set or parsed.
 */
package com.calterex.internal.mesh.client.api.model;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.wordnik.swagger.annotations.ApiModel;
import com.wordnik.swagger.annotations.ApiModelProperty;

/**
 * Request Object for SetState API for the Sensor model
 **/
@ApiModel(description = "Request Object for SetState API for the Sensor model")
public class SensorSetStateRequest {


    /**
     * One more copy of the sensor type list, separate from the enums in the other sensor classes,
     * so values are moved across by name rather than assigned.
     */
    public enum TypeEnum {

        unknown, internal_air_temperature, external_air_temperature, desired_air_temperature, internal_humidity, external_humidity, external_dewpoint, internal_door, external_door, internal_window, external_window, solar_energy, number_of_activations, fridge_temperature, desired_fridge_temperature, freezer_temperature, desired_freezer_temperature, oven_temperature, desired_oven_temperature, seat_occupied, washing_machine_state, dish_washer_state, clothes_dryer_state, toaster_state, carbon_dioxide, carbon_monoxide, smoke, water_level, hot_water_temperature, cold_water_temperature, desired_water_temperature, cooker_hob_back_left_state, desired_cooker_hob_back_left_state, cooker_hob_front_left_state, desired_cooker_hob_front_left_state, cooker_hob_back_middle_state, desired_cooker_hob_back_middle_state, cooker_hob_front_middle_state, desired_cooker_hob_front_middle_state, cooker_hob_back_right_state, desired_cooker_hob_back_right_state, cooker_hob_front_right_state, desired_cooker_hob_front_right_state, desired_wakeup_alarm_time, desired_second_wakeup_alarm_time, passive_infrared_state, water_flowing, desired_water_flow, audio_level, desired_audio_level, fan_speed, desired_fan_speed, wind_speed, wind_speed_gust, wind_direction, wind_direction_gust, rain_fall_last_hour, rain_fall_today, barometric_pressure, soil_temperature, soil_moisure, window_cover_position, desired_window_cover_position, generic_1_byte, generic_2_byte
    }
    private TypeEnum type = null;
    /**
     * Per its description, an 8-bit unsigned count of seconds, which gives a range of 0 to 255;
     * the setter stores whatever Integer it gets, so a value such as 300 or -1 is kept as is, and
     * any range check must happen before the call.
     */
    private Integer repeatInterval = null;


    /** Sensor type.The Type field is a 16-bit unsigned integer that determines the sensor type for the associated state. **/
    @JsonProperty("Type")
    @ApiModelProperty(required = true, value = "Sensor type.The Type field is a 16-bit unsigned integer that determines the sensor type for the associated state.")
    public TypeEnum getType() {
        return type;
    }
    public void setType(TypeEnum type) {
        this.type = type;
    }


    /** How often the sensor value is repeated. The RepeatInterval is an 8-bit unsigned integer representing the interval in seconds between repeated transmissions of sensor values by this device. **/
    @JsonProperty("RepeatInterval")
    @ApiModelProperty(required = true, value = "How often the sensor value is repeated. The RepeatInterval is an 8-bit unsigned integer representing the interval in seconds between repeated transmissions of sensor values by this device.")
    public Integer getRepeatInterval() {
        return repeatInterval;
    }
    /**
     * Passing null clears the interval, and toString then prints RepeatInterval: null.
     */
    public void setRepeatInterval(Integer repeatInterval) {
        this.repeatInterval = repeatInterval;
    }



    @Override
    public String toString()  {
        StringBuilder sb = new StringBuilder();
        sb.append("class SensorSetStateRequest {\n");

        sb.append("  Type: ").append(type).append("\n");
        // With type smoke and an interval of 30, the output lines are Type: smoke and
        // RepeatInterval: 30.
        sb.append("  RepeatInterval: ").append(repeatInterval).append("\n");
        sb.append("}\n");
        return sb.toString();
    }
}
