/*
 * Wraps the answer to a white level query: a status, a status_url to poll while the request is
 * Pending, and a list of LightWhite entries.
 */
package com.calterex.internal.mesh.client.api.model;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.wordnik.swagger.annotations.ApiModel;
import com.wordnik.swagger.annotations.ApiModelProperty;

import java.util.ArrayList;
import java.util.List;

@ApiModel(description = "Response Object of White API for model Light")
public class LightWhiteResponse {

	/**
	 * Declared separately from the matching enums in the other response classes, so values are not
	 * assignable between them.
	 */
	public enum StatusEnum {
		Pending, Completed, TimeOut,
	}

	private StatusEnum status = null;
	private String statusUrl = null;
	/**
	 * Initialised to an empty list, so a response with no white entries prints white: [] and
	 * iterates without a null check; setWhite keeps whatever reference it is given, null included.
	 */
	private List<LightWhite> white = new ArrayList<LightWhite>();

	/**
	 * Status of the request - Pending,Completed or TimeOut
	 * 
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
	 * 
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
	 * The actual Light White response object
	 * 
	 **/
	@JsonProperty("white")
	@ApiModelProperty(required = false, value = "The actual Light White response object")
	public List<LightWhite> getWhite() {
		return white;
	}

	public void setWhite(List<LightWhite> white) {
		this.white = white;
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();

		sb.append("class LightWhiteResponse {\n");

		sb.append("  status: ").append(status).append("\n");
		sb.append("  status_url: ").append(statusUrl).append("\n");
		sb.append("  white: ").append(white).append("\n");
		sb.append("}\n");
		return sb.toString();
	}
}
