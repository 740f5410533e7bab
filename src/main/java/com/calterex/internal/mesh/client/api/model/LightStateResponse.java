/*
 * Wraps the answer to a light state query: a status, a status_url to poll while the request is
 * Pending, and a list holding one LightState per entry returned.
 */
package com.calterex.internal.mesh.client.api.model;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.wordnik.swagger.annotations.ApiModel;
import com.wordnik.swagger.annotations.ApiModelProperty;

import java.util.ArrayList;
import java.util.List;

@ApiModel(description = "Response Object of State API for model Light")
public class LightStateResponse {

	/**
	 * A nested enum of its own; the other response classes declare the same three constants as
	 * separate types, so a status converts between them only by name.
	 */
	public enum StatusEnum {
		Pending, Completed, TimeOut,
	}

	private StatusEnum status = null;
	private String statusUrl = null;
	/**
	 * Begins empty rather than null, so a response without a state key still gives an empty list,
	 * while an explicit JSON null reaches setState and leaves the field null.
	 */
	private List<LightState> state = new ArrayList<LightState>();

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
	 * The actual Light State response object
	 * 
	 **/
	@JsonProperty("state")
	@ApiModelProperty(required = false, value = "The actual Light State response object")
	public List<LightState> getState() {
		return state;
	}

	public void setState(List<LightState> state) {
		this.state = state;
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();

		sb.append("class LightStateResponse {\n");

		sb.append("  status: ").append(status).append("\n");
		sb.append("  status_url: ").append(statusUrl).append("\n");
		sb.append("  state: ").append(state).append("\n");
		sb.append("}\n");
		return sb.toString();
	}
}
