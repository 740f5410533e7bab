/*
 * Reports one device's attention state: whether it is attracting attention, for how long, and
 * which device answered. Jackson binds these to "AttractAttention", "Duration" and "DeviceID".
 * Instances sit in the state list of AttentionStateResponse, one for each responding device, and
 * are told apart by DeviceID.
 */
package com.calterex.internal.mesh.client.api.model;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.wordnik.swagger.annotations.ApiModel;
import com.wordnik.swagger.annotations.ApiModelProperty;

@ApiModel(description = "The actual Attention State response object")
public class AttentionState {

    private AttractAttentionEnum attractAttention = null;
    private Integer duration = null;
    /**
     * Boxed, so a reply without DeviceID leaves null and not 0.
     */
    private Integer deviceId = null;

    /**
     * Is attracting attention
     */
    public enum AttractAttentionEnum {
        /**
         * Read from the JSON strings "False" or "True" by exact name. A JSON boolean true does not
         * match these constants under Jackson's default enum handling.
         */
        False, True
    };


    /**
     * Is attracting attention
     **/
    @JsonProperty("AttractAttention")
    @ApiModelProperty(required = false, value = "Is attracting attention")
    public AttractAttentionEnum getAttractAttention() {
        return attractAttention;
    }

    public void setAttractAttention(AttractAttentionEnum attractAttention) {
        this.attractAttention = attractAttention;
    }


    /**
     * Duration for attracting attention
     **/
    @JsonProperty("Duration")
    @ApiModelProperty(required = false, value = "Duration for attracting attention")
    public Integer getDuration() {
        return duration;
    }

    public void setDuration(Integer duration) {
        this.duration = duration;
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
        // A device 7 that is attracting attention for 5 prints "  AttractAttention: True", "
        // Duration: 5" and "  DeviceID: 7" between the header and the closing brace.
        return "class AttentionState {\n" +
                "  AttractAttention: " + attractAttention + "\n" +
                "  Duration: " + duration + "\n" +
                "  DeviceID: " + deviceId + "\n" +
                "}\n";
    }
}
