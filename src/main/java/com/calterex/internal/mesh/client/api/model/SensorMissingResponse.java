/*
 * Wraps the answer to a missing sensor query: the request status, a status URL for polling while
 * pending, and a list of SensorMissing entries, each naming one device and the types it lacks.
 * Jackson binds the three properties through the annotated accessors, and toString nests each
 * entry's own text.
 */
package com.calterex.internal.mesh.client.api.model;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.wordnik.swagger.annotations.ApiModel;
import com.wordnik.swagger.annotations.ApiModelProperty;

import java.util.ArrayList;
import java.util.List;

/**
 * Response Object of Missing API for model Sensor
 **/
@ApiModel(description = "Response Object of Missing API for model Sensor")
public class SensorMissingResponse {


    /**
     * Its own copy of the Pending, Completed and TimeOut values, separate from the status enums of
     * the other response classes, so a status check written against one response class cannot take
     * another's constant directly.
     */
    public enum StatusEnum {

        Pending, Completed, TimeOut
    }
    private StatusEnum status = null;
    private String statusUrl = null;
    /**
     * Empty by default and returned directly by the getter, so items added through getMissing stay
     * in this object.
     */
    private List<SensorMissing> missing = new ArrayList<SensorMissing>();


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


    /** The actual Sensor Missing response object **/
    @JsonProperty("missing")
    @ApiModelProperty(required = false, value = "The actual Sensor Missing response object")
    public List<SensorMissing> getMissing() {
        return missing;
    }
    public void setMissing(List<SensorMissing> missing) {
        this.missing = missing;
    }



    @Override
    public String toString()  {
        StringBuilder sb = new StringBuilder();
        sb.append("class SensorMissingResponse {\n");

        sb.append("  status: ").append(status).append("\n");
        sb.append("  status_url: ").append(statusUrl).append("\n");
        sb.append("  missing: ").append(missing).append("\n");
        sb.append("}\n");
        return sb.toString();
    }
}
