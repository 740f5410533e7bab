/*
 * Holds only the status URL returned for a new device association flow, read from and written to
 * the JSON key "status_url". The empty ApiModel description adds no text to the generated
 * documentation.
 */
package com.calterex.internal.mesh.client.api.model;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.wordnik.swagger.annotations.ApiModel;
import com.wordnik.swagger.annotations.ApiModelProperty;

@ApiModel(description = "")
public class AssociationStatusLink {

    /**
     * Null until set or until Jackson reads "status_url".
     */
    private String statusUrl = null;

    /**
     * Current status URL for MASP new device association flow.
     **/
    @JsonProperty("status_url")
    @ApiModelProperty(required = false, value = "Current status URL for MASP new device association flow.")
    public String getStatusUrl() {
        return statusUrl;
    }

    public void setStatusUrl(String statusUrl) {
        this.statusUrl = statusUrl;
    }


    @Override
    public String toString() {
        return "class AssociationStatusLink {\n" +
                "  status_url: " + statusUrl + "\n" +
                "}\n";
    }
}
