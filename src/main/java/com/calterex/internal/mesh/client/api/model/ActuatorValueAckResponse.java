/*
 * Wraps the answer to an actuator value query: a request status, a URL for checking a pending
 * request, and a list with one ActuatorValueAck for each responding device. Jackson maps these to
 * the JSON keys "status", "status_url" and "value_ack" through the getter annotations. A caller
 * reads the status first to know whether the list is final or whether to follow status_url.
 */
package com.calterex.internal.mesh.client.api.model;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.wordnik.swagger.annotations.ApiModel;
import com.wordnik.swagger.annotations.ApiModelProperty;

import java.util.ArrayList;
import java.util.List;

@ApiModel(description = "Response Object of ValueAck API for model Actuator")
public class ActuatorValueAckResponse {

    private StatusEnum status = null;
    private String statusUrl = null;
    /**
     * Starts empty rather than null, so iterating it is possible even when the JSON omits
     * "value_ack".
     */
    private List<ActuatorValueAck> valueAck = new ArrayList<ActuatorValueAck>();

    /**
     * Status of the request - Pending,Completed or TimeOut
     */
    public enum StatusEnum {
        /**
         * Parsed by exact constant name; "completed" in lowercase would not match Completed.
         */
        Pending, Completed, TimeOut
    };


    /**
     * Status of the request - Pending,Completed or TimeOut
     **/
    @JsonProperty("status")
    @ApiModelProperty(required = false, value = "Status of the request - Pending,Completed or TimeOut")
    public StatusEnum getStatus() {
        return status;
    }

    public void setStatus(StatusEnum status) {
        this.status = status;
    }


    /**
     * Status check URL for pending responses.
     **/
    @JsonProperty("status_url")
    @ApiModelProperty(required = false, value = "Status check URL for pending responses.")
    public String getStatusUrl() {
        return statusUrl;
    }

    /**
     * Expected only while the status is Pending, according to its Swagger description; otherwise
     * it may stay null.
     */
    public void setStatusUrl(String statusUrl) {
        this.statusUrl = statusUrl;
    }


    /**
     * The actual Actuator ValueAck response object
     **/
    @JsonProperty("value_ack")
    @ApiModelProperty(required = false, value = "The actual Actuator ValueAck response object")
    public List<ActuatorValueAck> getValueAck() {
        return valueAck;
    }

    public void setValueAck(List<ActuatorValueAck> valueAck) {
        this.valueAck = valueAck;
    }


    @Override
    public String toString() {
        return "class ActuatorValueAckResponse {\n" +
                "  status: " + status + "\n" +
                "  status_url: " + statusUrl + "\n" +
                "  value_ack: " + valueAck + "\n" +
                "}\n";
    }
}
