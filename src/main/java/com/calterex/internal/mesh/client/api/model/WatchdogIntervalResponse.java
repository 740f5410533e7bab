/*
 * Wraps the answer to a watchdog interval call: a request status, a status-check URL for pending
 * responses, and a list of WatchdogInterval entries, each giving an interval, active-after time
 * and device ID. Jackson binds the three fields to status, status_url and interval through the
 * getters.
 */
package com.calterex.internal.mesh.client.api.model;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.wordnik.swagger.annotations.ApiModel;
import com.wordnik.swagger.annotations.ApiModelProperty;

import java.util.ArrayList;
import java.util.List;

/**
 * Response Object of Interval API for model Watchdog
 * 
 */
@ApiModel(description = "Response Object of Interval API for model Watchdog")
public class WatchdogIntervalResponse {
	private StatusEnum status = null;
	private String statusUrl = null;
	private List<WatchdogInterval> interval = new ArrayList<WatchdogInterval>();

	/**
	 * Status of the request - Pending,Completed or TimeOut
	 **/
	public enum StatusEnum {
		/**
		 * Names must match the JSON text exactly, including the capitals in TimeOut, for Jackson
		 * to read the status.
		 */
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
	 * The actual Watchdog Interval response object
	 **/
	@JsonProperty("interval")
	@ApiModelProperty(required = false, value = "The actual Watchdog Interval response object")
	public List<WatchdogInterval> getInterval() {
		// Returns the stored list itself, so callers that add to it change this response.
		return interval;
	}

	public void setInterval(List<WatchdogInterval> interval) {
		this.interval = interval;
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("class WatchdogIntervalResponse {\n");

		sb.append("  status: ").append(status).append("\n");
		sb.append("  status_url: ").append(statusUrl).append("\n");
		// The list prints through each element's own toString, nesting one class WatchdogInterval
		// block per entry.
		sb.append("  interval: ").append(interval).append("\n");
		sb.append("}\n");
		return sb.toString();
	}
}
