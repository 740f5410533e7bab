/*
 * Reports, for one answering device, which sensor types it lacks: a list of sensor type constants
 * and the device id, bound to the JSON properties Types and DeviceID. SensorMissingResponse holds
 * a list of these. Jackson reads the Types array element by element, turning each constant name
 * into a TypesEnum.
 */
package com.calterex.internal.mesh.client.api.model;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.wordnik.swagger.annotations.ApiModel;
import com.wordnik.swagger.annotations.ApiModelProperty;

import java.util.ArrayList;
import java.util.List;

/**
 * The actual Sensor Missing response object
 **/
@ApiModel(description = "The actual Sensor Missing response object")
public class SensorMissing {


    /**
     * Declared separately from the equally named lists in the request classes, so a TypeEnum from
     * a request matches a TypesEnum here only through name(), for example
     * TypesEnum.valueOf(type.name()).
     */
    public enum TypesEnum {

        unknown, internal_air_temperature, external_air_temperature, desired_air_temperature, internal_humidity, external_humidity, external_dewpoint, internal_door, external_door, internal_window, external_window, solar_energy, number_of_activations, fridge_temperature, desired_fridge_temperature, freezer_temperature, desired_freezer_temperature, oven_temperature, desired_oven_temperature, seat_occupied, washing_machine_state, dish_washer_state, clothes_dryer_state, toaster_state, carbon_dioxide, carbon_monoxide, smoke, water_level, hot_water_temperature, cold_water_temperature, desired_water_temperature, cooker_hob_back_left_state, desired_cooker_hob_back_left_state, cooker_hob_front_left_state, desired_cooker_hob_front_left_state, cooker_hob_back_middle_state, desired_cooker_hob_back_middle_state, cooker_hob_front_middle_state, desired_cooker_hob_front_middle_state, cooker_hob_back_right_state, desired_cooker_hob_back_right_state, cooker_hob_front_right_state, desired_cooker_hob_front_right_state, desired_wakeup_alarm_time, desired_second_wakeup_alarm_time, passive_infrared_state, water_flowing, desired_water_flow, audio_level, desired_audio_level, fan_speed, desired_fan_speed, wind_speed, wind_speed_gust, wind_direction, wind_direction_gust, rain_fall_last_hour, rain_fall_today, barometric_pressure, soil_temperature, soil_moisure, window_cover_position, desired_window_cover_position, generic_1_byte, generic_2_byte
    }
    /**
     * Starts empty, so a device entry without Types still gives a non-null list; the description
     * speaks of one to four entries, but the list itself sets no limit and keeps duplicates and
     * order as given.
     */
    private List<TypesEnum> types = new ArrayList<TypesEnum>();
    /**
     * Boxed so it can be null when the JSON has no DeviceID.
     */
    private Integer deviceId = null;


    /** A Types field is an array of one, two, three or four sensor types, with each value being a 16-bit unsigned integer that determines one of the sensor type that is missing. **/
    @JsonProperty("Types")
    @ApiModelProperty(required = false, value = "A Types field is an array of one, two, three or four sensor types, with each value being a 16-bit unsigned integer that determines one of the sensor type that is missing.")
    public List<TypesEnum> getTypes() {
        return types;
    }
    public void setTypes(List<TypesEnum> types) {
        this.types = types;
    }


    /** Id of the responding device **/
    @JsonProperty("DeviceID")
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
        sb.append("class SensorMissing {\n");

        // List formatting gives Types: [smoke, carbon_dioxide] for two missing types and Types: []
        // for an empty list.
        sb.append("  Types: ").append(types).append("\n");
        sb.append("  DeviceID: ").append(deviceId).append("\n");
        sb.append("}\n");
        return sb.toString();
    }
}
