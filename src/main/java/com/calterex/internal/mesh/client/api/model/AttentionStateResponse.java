/*
 * Wraps the answer to an attention state query: a request status, a URL for checking a pending
 * request, and a list with one AttentionState for each responding device. Jackson maps these to
 * the lowercase keys "status", "status_url" and "state", while each nested AttentionState uses
 * capitalised keys.
 */
package com.calterex.internal.mesh.client.api.model;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.wordnik.swagger.annotations.ApiModel;
import com.wordnik.swagger.annotations.ApiModelProperty;

import java.util.ArrayList;
import java.util.List;

@ApiModel(description = "Response Object of State API for model Attention")
public class AttentionStateResponse {

    private StatusEnum status = null;
    private String statusUrl = null;
    /**
     * Defaults to an empty list, so a Pending response whose JSON has no "state" still yields an
     * empty list.
     */
    private List<AttentionState> state = new ArrayList<AttentionState>();

    /**
     * Status of the request - Pending,Completed or TimeOut
     */
    public enum StatusEnum {
        /**
         * Only these three names deserialize, and only in this casing.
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
     * The actual Attention State response object
     **/
    @JsonProperty("state")
    @ApiModelProperty(required = false, value = "The actual Attention State response object")
    public List<AttentionState> getState() {
        return state;
    }

    public void setState(List<AttentionState> state) {
        this.state = state;
    }


    @Override
    public String toString() {
        // Each AttentionState prints its own multi-line block inside the list's brackets,
        // separated by commas.
        return "class AttentionStateResponse {\n" +
                "  status: " + status + "\n" +
                "  status_url: " + statusUrl + "\n" +
                "  state: " + state + "\n" +
                "}\n";
    }
}
