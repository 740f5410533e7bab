/*
 * Builds the body of a request that turns a device's attention signal on or off for a given
 * duration, using the JSON keys "AttractAttention" and "Duration". Both are marked required in the
 * Swagger metadata, but both start null and the class checks neither, so callers must set each one
 * before sending.
 */
package com.calterex.internal.mesh.client.api.model;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.wordnik.swagger.annotations.ApiModel;
import com.wordnik.swagger.annotations.ApiModelProperty;

@ApiModel(description = "Request Object for SetState API for the Attention model")
public class AttentionSetStateRequest {

    private AttractAttentionEnum attractAttention = null;
    /**
     * Boxed, so it stays null until setDuration is called; no unit is fixed in this class.
     */
    private Integer duration = null;

    /**
     * Attract attention
     */
    public enum AttractAttentionEnum {
        /**
         * Constants are serialized by name, so the JSON carries the strings "False" or "True" in
         * this casing, not JSON booleans.
         */
        False, True
    };


    /**
     * Attract attention
     **/
    @JsonProperty("AttractAttention")
    @ApiModelProperty(required = true, value = "Attract attention")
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
    @ApiModelProperty(required = true, value = "Duration for attracting attention")
    public Integer getDuration() {
        return duration;
    }

    public void setDuration(Integer duration) {
        this.duration = duration;
    }


    @Override
    public String toString() {
        return "class AttentionSetStateRequest {\n" +
                "  AttractAttention: " + attractAttention + "\n" +
                "  Duration: " + duration + "\n" +
                "}\n";
    }
}
