/*
 * Holds the JSON body that reports on a ping request: a status, a URL to poll while the status is
 * pending, and the list of PingResponse entries. Jackson reads and writes the three properties
 * through the annotated getters and setters, and toString prints them under the same names for
 * logging.
 */
package com.calterex.internal.mesh.client.api.model;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.wordnik.swagger.annotations.ApiModel;
import com.wordnik.swagger.annotations.ApiModelProperty;

import java.util.ArrayList;
import java.util.List;

/**
 * Response Object of Response API for model Ping
 **/
@ApiModel(description = "Response Object of Response API for model Ping")
public class PingResponseResponse {


    /**
     * Progress values for the request; by default Jackson writes and reads them by constant name,
     * so a status text other than these three fails to parse.
     */
    public enum StatusEnum {

        Pending, Completed, TimeOut
    }
    private StatusEnum status = null;
    private String statusUrl = null;
    /**
     * Starts as an empty list, so a fresh object prints response: [] rather than null; the getter
     * hands back this same list, so changes made through it change this object.
     */
    private List<PingResponse> response = new ArrayList<PingResponse>();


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


    /** The actual Ping Response response object **/
    @JsonProperty("response")
    @ApiModelProperty(required = false, value = "The actual Ping Response response object")
    public List<PingResponse> getResponse() {
        return response;
    }
    public void setResponse(List<PingResponse> response) {
        this.response = response;
    }



    @Override
    public String toString()  {
        StringBuilder sb = new StringBuilder();
        sb.append("class PingResponseResponse {\n");

        sb.append("  status: ").append(status).append("\n");
        sb.append("  status_url: ").append(statusUrl).append("\n");
        sb.append("  response: ").append(response).append("\n");
        sb.append("}\n");
        return sb.toString();
    }
}
