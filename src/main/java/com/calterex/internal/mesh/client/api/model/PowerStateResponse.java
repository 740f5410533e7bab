/*
 * Wraps the answer to a power state query: the request status, a status URL to poll while it is
 * pending, and a list of PowerState entries, each carrying its own device id. Jackson binds the
 * three properties through the annotated accessors, and toString nests the list's text.
 */
package com.calterex.internal.mesh.client.api.model;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.wordnik.swagger.annotations.ApiModel;
import com.wordnik.swagger.annotations.ApiModelProperty;

import java.util.ArrayList;
import java.util.List;

/**
 * Response Object of State API for model Power
 **/
@ApiModel(description = "Response Object of State API for model Power")
public class PowerStateResponse {


    public enum StatusEnum {

        Pending, Completed, TimeOut
    }
    private StatusEnum status = null;
    private String statusUrl = null;
    /**
     * Empty by default, so a response whose JSON lacks state still returns a non-null list from
     * getState; setState(null) replaces it, and getState then returns null.
     */
    private List<PowerState> state = new ArrayList<PowerState>();


    /** Status of the request - Pending,Completed or TimeOut **/
    @JsonProperty("status")
    @ApiModelProperty(required = false, value = "Status of the request - Pending,Completed or TimeOut")
    public StatusEnum getStatus() {
        return status;
    }
    public void setStatus(StatusEnum status) {
        this.status = status;
    }


    /** Status check URL for pending responses. **/
    @JsonProperty("status_url")
    @ApiModelProperty(required = false, value = "Status check URL for pending responses.")
    public String getStatusUrl() {
        return statusUrl;
    }
    public void setStatusUrl(String statusUrl) {
        this.statusUrl = statusUrl;
    }


    /** The actual Power State response object **/
    @JsonProperty("state")
    @ApiModelProperty(required = false, value = "The actual Power State response object")
    public List<PowerState> getState() {
        return state;
    }
    public void setState(List<PowerState> state) {
        this.state = state;
    }



    @Override
    public String toString()  {
        // With status Completed, no URL and one entry, the output is the header line, status:
        // Completed, status_url: null, then state: followed by a bracket, that entry's own
        // multi-line text and a closing bracket.
        StringBuilder sb = new StringBuilder();
        sb.append("class PowerStateResponse {\n");

        sb.append("  status: ").append(status).append("\n");
        sb.append("  status_url: ").append(statusUrl).append("\n");
        sb.append("  state: ").append(state).append("\n");
        sb.append("}\n");
        return sb.toString();
    }
}
