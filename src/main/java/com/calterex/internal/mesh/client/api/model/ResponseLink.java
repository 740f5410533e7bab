/*
 * Holds only a status URL, bound to the JSON property status_url, which is the same name the
 * response classes here use for their polling link.
 */
package com.calterex.internal.mesh.client.api.model;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.wordnik.swagger.annotations.ApiModel;
import com.wordnik.swagger.annotations.ApiModelProperty;

/**
 * Structure to hole Hateos link.
 **/
@ApiModel(description = "Structure to hole Hateos link.")
public class ResponseLink {

    /**
     * Null until set or read from JSON; toString then prints status_url: null.
     */
    private String statusUrl = null;


    /** Status URL for rest api **/
    @JsonProperty("status_url")
    @ApiModelProperty(required = false, value = "Status URL for rest api")
    public String getStatusUrl() {
        return statusUrl;
    }
    public void setStatusUrl(String statusUrl) {
        this.statusUrl = statusUrl;
    }



    @Override
    public String toString()  {
        StringBuilder sb = new StringBuilder();
        sb.append("class ResponseLink {\n");

        sb.append("  status_url: ").append(statusUrl).append("\n");
        sb.append("}\n");
        return sb.toString();
    }
}
