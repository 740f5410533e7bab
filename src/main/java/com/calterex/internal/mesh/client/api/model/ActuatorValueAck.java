/*
 * Represents one device's reply to an actuator value query: which actuator type it reports, the
 * value as a list of integers, and the ID of the device that answered. Instances sit in the
 * value_ack list of ActuatorValueAckResponse, so a response covering several devices holds one of
 * these for each device, told apart by DeviceID. Jackson binds the capitalised keys "Type",
 * "Value" and "DeviceID" through the annotated getters and the matching setters.
 */
package com.calterex.internal.mesh.client.api.model;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.wordnik.swagger.annotations.ApiModel;
import com.wordnik.swagger.annotations.ApiModelProperty;

import java.util.ArrayList;
import java.util.List;

@ApiModel(description = "The actual Actuator ValueAck response object")
public class ActuatorValueAck {

    /**
     * Every field here is optional in the Swagger metadata, so a reply may leave Type null.
     */
    private TypeEnum type = null;
    /**
     * Empty list by default. A JSON reply without "Value" leaves it empty, while an explicit
     * "Value": null makes it null.
     */
    private List<Integer> value = new ArrayList<Integer>();
    /**
     * Boxed Integer, so a missing DeviceID stays null instead of reading as 0.
     */
    private Integer deviceId = null;

    /**
     * Actuator type. The Type field is a 16-bit value that determines the actuator type.
     */
    public enum TypeEnum {
        /**
         * The same constant list as the request models. Jackson matches the incoming "Type" string
         * to a constant by its exact name by default.
         */
        unknown, internal_air_temperature, external_air_temperature, desired_air_temperature, internal_humidity, external_humidity, external_dewpoint, internal_door, external_door, internal_window, external_window, solar_energy, number_of_activations, fridge_temperature, desired_fridge_temperature, freezer_temperature, desired_freezer_temperature, oven_temperature, desired_oven_temperature, seat_occupied, washing_machine_state, dish_washer_state, clothes_dryer_state, toaster_state, carbon_dioxide, carbon_monoxide, smoke, water_level, hot_water_temperature, cold_water_temperature, desired_water_temperature, cooker_hob_back_left_state, desired_cooker_hob_back_left_state, cooker_hob_front_left_state, desired_cooker_hob_front_left_state, cooker_hob_back_middle_state, desired_cooker_hob_back_middle_state, cooker_hob_front_middle_state, desired_cooker_hob_front_middle_state, cooker_hob_back_right_state, desired_cooker_hob_back_right_state, cooker_hob_front_right_state, desired_cooker_hob_front_right_state, desired_wakeup_alarm_time, desired_second_wakeup_alarm_time, passive_infrared_state, water_flowing, desired_water_flow, audio_level, desired_audio_level, fan_speed, desired_fan_speed, wind_speed, wind_speed_gust, wind_direction, wind_direction_gust, rain_fall_last_hour, rain_fall_today, barometric_pressure, soil_temperature, soil_moisure, window_cover_position, desired_window_cover_position, generic_1_byte, generic_2_byte
    };


    /**
     * Actuator type. The Type field is a 16-bit value that determines the actuator type.
     **/
    @JsonProperty("Type")
    @ApiModelProperty(required = false, value = "Actuator type. The Type field is a 16-bit value that determines the actuator type.")
    public TypeEnum getType() {
        return type;
    }

    public void setType(TypeEnum type) {
        this.type = type;
    }


    /**
     * Actuator value associated to the provided type.
     **/
    @JsonProperty("Value")
    @ApiModelProperty(required = false, value = "Actuator value associated to the provided type.")
    public List<Integer> getValue() {
        return value;
    }

    /**
     * Keeps the given list by reference, so the caller and this object share one list.
     */
    public void setValue(List<Integer> value) {
        this.value = value;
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


    @Override
    public String toString() {
        // An entry with type fridge_temperature, value [4] and device 12 prints "  Type:
        // fridge_temperature", "  Value: [4]" and "  DeviceID: 12" between the header and the
        // closing brace. Absent fields print as null.
        return "class ActuatorValueAck {\n" +
                "  Type: " + type + "\n" +
                "  Value: " + value + "\n" +
                "  DeviceID: " + deviceId + "\n" +
                "}\n";
    }
}
