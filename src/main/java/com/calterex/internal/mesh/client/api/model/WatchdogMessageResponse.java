/*
 * Wraps the answer to a watchdog message call: a request status, a status-check URL for pending
 * responses, and a list of WatchdogMessage entries, each carrying RspSize, RandomData and
 * DeviceID. Jackson binds the fields to status, status_url and message through the getters, and
 * toString dumps all three.
 */
package com.calterex.internal.mesh.client.api.model;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.wordnik.swagger.annotations.ApiModel;
import com.wordnik.swagger.annotations.ApiModelProperty;

import java.util.ArrayList;
import java.util.List;

/**
 * Response Object of Message API for model Watchdog
 * 
 */
@ApiModel(description = "Response Object of Message API for model Watchdog")
public class WatchdogMessageResponse {
	private StatusEnum status = null;
	private String statusUrl = null;
	/**
	 * Starts empty, so a response lacking the message key still gives an empty list; only
	 * setMessage(null) makes getMessage return null.
	 */
	private List<WatchdogMessage> message = new ArrayList<WatchdogMessage>();

	/**
	 * Status of the request - Pending,Completed or TimeOut
	 **/
	public enum StatusEnum {
		Pending, Completed, TimeOut,
	};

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
	 * The actual Watchdog Message response object
	 **/
	@JsonProperty("message")
	@ApiModelProperty(required = false, value = "The actual Watchdog Message response object")
	public List<WatchdogMessage> getMessage() {
		return message;
	}

	/**
	 * Stores the caller's list as is, so later changes to that list show up in this response.
	 */
	public void setMessage(List<WatchdogMessage> message) {
		this.message = message;
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("class WatchdogMessageResponse {\n");

		sb.append("  status: ").append(status).append("\n");
		sb.append("  status_url: ").append(statusUrl).append("\n");
		sb.append("  message: ").append(message).append("\n");
		sb.append("}\n");
		return sb.toString();
	}
}
