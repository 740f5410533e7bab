/*
 * Holds the status code reported with a failed request, read from JSON key "status_code". It is
 * the type of the error argument in each response callback.
 */
package com.calterex.internal.mesh.client.api.model;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.wordnik.swagger.annotations.ApiModel;
import com.wordnik.swagger.annotations.ApiModelProperty;

/**
 * Error Object returned by the server with a failing status.
 */
@ApiModel(description = "Error Object returned by the server with a failing status.")
public class ErrorResponse {

	/**
	 * Boxed, so an error body without a code leaves this null instead of 0.
	 */
	private Integer statusCode = null;

	/**
	 * HTTP status code of the error
	 **/
	@JsonProperty("status_code")
	@ApiModelProperty(required = false, value = "HTTP status code of the error")
	public Integer getStatusCode() {
		return statusCode;
	}

	public void setStatusCode(Integer statusCode) {
		this.statusCode = statusCode;
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("class ErrorResponse {\n");
		sb.append("  status_code: ").append(statusCode).append("\n");
		sb.append("}\n");
		return sb.toString();
	}
}
