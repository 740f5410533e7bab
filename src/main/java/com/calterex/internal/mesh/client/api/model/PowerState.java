/*
 * Describes one device's reported power state: the state value and the id of the device that
 * answered, read from the JSON properties State and DeviceID.
 */
package com.calterex.internal.mesh.client.api.model;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.wordnik.swagger.annotations.ApiModel;
import com.wordnik.swagger.annotations.ApiModelProperty;

/**
 * The actual Power State response object
 **/
@ApiModel(description = "The actual Power State response object")
public class PowerState {


    public enum StateEnum {

        Off, On, Standby, OnFromStandby
    }
    private StateEnum state = null;
    /**
     * Boxed Integer, so an answer without DeviceID leaves it null; toString then prints DeviceID:
     * null instead of a number.
     */
    private Integer deviceId = null;


    /** Power state **/
    @JsonProperty("State")
    @ApiModelProperty(required = false, value = "Power state")
    public StateEnum getState() {
        return state;
    }
    public void setState(StateEnum state) {
        this.state = state;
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
        sb.append("class PowerState {\n");

        // Labels follow the JSON names, so device 5 in state On prints as State: On and DeviceID:
        // 5 on separate lines.
        sb.append("  State: ").append(state).append("\n");
        sb.append("  DeviceID: ").append(deviceId).append("\n");
        sb.append("}\n");
        return sb.toString();
    }
}
