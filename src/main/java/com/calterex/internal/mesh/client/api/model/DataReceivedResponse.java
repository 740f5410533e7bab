/*
 * Holds the state of a data send request together with a URL for checking on it, read from the
 * keys "status" and "status_url".
 */
package com.calterex.internal.mesh.client.api.model;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.wordnik.swagger.annotations.ApiModel;
import com.wordnik.swagger.annotations.ApiModelProperty;

/**
 * Response Object of SendData API for model Data
 */
@ApiModel(description = "Response Object of SendData API for model Data")
public class DataReceivedResponse {

	/**
	 * The constant names are mixed case, so under Jackson's default enum handling the JSON text
	 * must be exactly "Pending", "Completed" or "TimeOut".
	 */
	public enum StatusEnum {
		Pending, Completed, TimeOut,
	}

	private StatusEnum status = null;
	/**
	 * Nothing here ties this to the status value, so it may be set or null whatever the status is.
	 */
	private String statusUrl = null;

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

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("class DataReceivedResponse {\n");
		sb.append("  status: ").append(status).append("\n");
		sb.append("  status_url: ").append(statusUrl).append("\n");
		sb.append("}\n");
		return sb.toString();
	}
}
