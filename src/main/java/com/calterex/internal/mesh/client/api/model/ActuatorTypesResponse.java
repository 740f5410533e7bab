/*
 * Wraps the answer to an actuator types query: a request status, a URL for checking a pending
 * request, and one ActuatorTypes entry for each responding device. Jackson maps these to the
 * lowercase JSON keys "status", "status_url" and "types", while each nested ActuatorTypes uses its
 * own capitalised keys.
 */
package com.calterex.internal.mesh.client.api.model;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.wordnik.swagger.annotations.ApiModel;
import com.wordnik.swagger.annotations.ApiModelProperty;

import java.util.ArrayList;
import java.util.List;

@ApiModel(description = "Response Object of Types API for model Actuator")
public class ActuatorTypesResponse {

    private StatusEnum status = null;
    private String statusUrl = null;
    /**
     * Defaults to an empty list. When the JSON lacks "types", Jackson never calls the setter, so
     * the caller still gets an empty list and not null.
     */
    private List<ActuatorTypes> types = new ArrayList<ActuatorTypes>();

    /**
     * Status of the request - Pending,Completed or TimeOut
     */
    public enum StatusEnum {
        /**
         * Matched by exact name, so the JSON must read "Pending", "Completed" or "TimeOut" in this
         * casing.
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

    public void setStatusUrl(String statusUrl) {
        this.statusUrl = statusUrl;
    }


    /**
     * The actual Actuator Types response object
     **/
    @JsonProperty("types")
    @ApiModelProperty(required = false, value = "The actual Actuator Types response object")
    public List<ActuatorTypes> getTypes() {
        return types;
    }

    public void setTypes(List<ActuatorTypes> types) {
        this.types = types;
    }


    @Override
    public String toString() {
        // Nested entries print through each ActuatorTypes.toString inside the list's brackets, so
        // the output spans several lines for each device.
        return "class ActuatorTypesResponse {\n" +
                "  status: " + status + "\n" +
                "  status_url: " + statusUrl + "\n" +
                "  types: " + types + "\n" +
                "}\n";
    }
}
