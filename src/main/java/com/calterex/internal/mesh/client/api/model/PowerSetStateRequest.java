/*
 * Carries the single required State value sent to set a device's power state; Jackson maps the
 * state field to the JSON property State.
 */
package com.calterex.internal.mesh.client.api.model;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.wordnik.swagger.annotations.ApiModel;
import com.wordnik.swagger.annotations.ApiModelProperty;

/**
 * Request Object for SetState API for the Power model
 **/
@ApiModel(description = "Request Object for SetState API for the Power model")
public class PowerSetStateRequest {


    /**
     * Its constants match PowerState.StateEnum by name but it is a separate type, so moving a
     * value between the two needs a name lookup such as valueOf(other.name()).
     */
    public enum StateEnum {

        Off, On, Standby, OnFromStandby
    }
    private StateEnum state = null;


    /** State to set **/
    @JsonProperty("State")
    @ApiModelProperty(required = true, value = "State to set")
    public StateEnum getState() {
        return state;
    }
    public void setState(StateEnum state) {
        this.state = state;
    }



    @Override
    public String toString()  {
        StringBuilder sb = new StringBuilder();
        sb.append("class PowerSetStateRequest {\n");

        sb.append("  State: ").append(state).append("\n");
        sb.append("}\n");
        return sb.toString();
    }
}
