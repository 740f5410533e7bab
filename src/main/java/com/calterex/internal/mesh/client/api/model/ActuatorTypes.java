package com.calterex.internal.mesh.client.api.model;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.wordnik.swagger.annotations.ApiModel;
import com.wordnik.swagger.annotations.ApiModelProperty;

import java.util.ArrayList;
import java.util.List;

/**
 * One device's answer to a types query, holding the supported types and the responding device id.
 */
@ApiModel(description = "The actual Actuator Types response object")
public class ActuatorTypes {

    /**
     * Defaults to an empty list, which is also the expected result when the device supports no
     * types at or above the requested first type.
     */
    private List<TypesEnum> types = new ArrayList<TypesEnum>();
    /**
     * Null means no DeviceID was present in the JSON, which differs from device id 0.
     */
    private Integer deviceId = null;

    /**
     * Array of sensor types supported (16 bits per type). The Types field is a variable length sequence of sensor types that the device sending this message supports. The sensor types included in this message is ordered by sensor type number and is always higher than the FirstType in the corresponding ACTUATOR_GET_TYPES message. Note: This field can be zero octets in length if a device does not support any sensor types greater than or equal to the FirstType in the corresponding ACTUATOR_GET_TYPES message.
     */
    public enum TypesEnum {
        /**
         * Deserialising an unknown name fails in Jackson unless it is configured otherwise, so new
         * wire values need a constant here too. The order follows the other actuator type enums.
         */
        unknown, internal_air_temperature, external_air_temperature, desired_air_temperature, internal_humidity, external_humidity, external_dewpoint, internal_door, external_door, internal_window, external_window, solar_energy, number_of_activations, fridge_temperature, desired_fridge_temperature, freezer_temperature, desired_freezer_temperature, oven_temperature, desired_oven_temperature, seat_occupied, washing_machine_state, dish_washer_state, clothes_dryer_state, toaster_state, carbon_dioxide, carbon_monoxide, smoke, water_level, hot_water_temperature, cold_water_temperature, desired_water_temperature, cooker_hob_back_left_state, desired_cooker_hob_back_left_state, cooker_hob_front_left_state, desired_cooker_hob_front_left_state, cooker_hob_back_middle_state, desired_cooker_hob_back_middle_state, cooker_hob_front_middle_state, desired_cooker_hob_front_middle_state, cooker_hob_back_right_state, desired_cooker_hob_back_right_state, cooker_hob_front_right_state, desired_cooker_hob_front_right_state, desired_wakeup_alarm_time, desired_second_wakeup_alarm_time, passive_infrared_state, water_flowing, desired_water_flow, audio_level, desired_audio_level, fan_speed, desired_fan_speed, wind_speed, wind_speed_gust, wind_direction, wind_direction_gust, rain_fall_last_hour, rain_fall_today, barometric_pressure, soil_temperature, soil_moisure, window_cover_position, desired_window_cover_position, generic_1_byte, generic_2_byte
    };


    /**
     * Array of sensor types supported (16 bits per type). The Types field is a variable length sequence of sensor types that the device sending this message supports. The sensor types included in this message is ordered by sensor type number and is always higher than the FirstType in the corresponding ACTUATOR_GET_TYPES message. Note: This field can be zero octets in length if a device does not support any sensor types greater than or equal to the FirstType in the corresponding ACTUATOR_GET_TYPES message.
     **/
    @JsonProperty("Types")
    @ApiModelProperty(required = false, value = "Array of sensor types supported (16 bits per type). The Types field is a variable length sequence of sensor types that the device sending this message supports. The sensor types included in this message is ordered by sensor type number and is always higher than the FirstType in the corresponding ACTUATOR_GET_TYPES message. Note: This field can be zero octets in length if a device does not support any sensor types greater than or equal to the FirstType in the corresponding ACTUATOR_GET_TYPES message.")
    public List<TypesEnum> getTypes() {
        // Returns the stored list itself. The order is the one received, and nothing here sorts or
        // removes duplicates.
        return types;
    }

    /**
     * Keeps the given reference; passing null makes getTypes return null rather than an empty
     * list.
     */
    public void setTypes(List<TypesEnum> types) {
        this.types = types;
    }


    /**
     * Id of the responding device
     **/
    @JsonProperty("DeviceID")
    @ApiModelProperty(required = false, value = "Id of the responding device")
    public Integer getDeviceId() {
        // Boxed Integer, so callers must handle null before unboxing.
        return deviceId;
    }

    public void setDeviceId(Integer deviceId) {
        this.deviceId = deviceId;
    }


    @Override
    public String toString() {
        return "class ActuatorTypes {\n" +
                "  Types: " + types + "\n" +
                "  DeviceID: " + deviceId + "\n" +
                "}\n";
    }
}
