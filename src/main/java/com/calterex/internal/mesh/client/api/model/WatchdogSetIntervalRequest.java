package com.calterex.internal.mesh.client.api.model;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.wordnik.swagger.annotations.ApiModel;
import com.wordnik.swagger.annotations.ApiModelProperty;

/**
 * Request Object for SetInterval API for the Watchdog model
 * 
 */
@ApiModel(description = "Request Object for SetInterval API for the Watchdog model")
public class WatchdogSetIntervalRequest {
	/**
	 * Both fields are required, yet they start null and this class never checks them.
	 */
	private Integer interval = null;
	private Integer activeAfterTime = null;

	/**
	 * The watchdog Interval being set in seconds and indicates the maximum
	 * interval that watchdog messages should be sent.
	 **/
	@JsonProperty("Interval")
	@ApiModelProperty(required = true, value = "The watchdog Interval being set in seconds and indicates the maximum interval that watchdog messages should be sent.")
	public Integer getInterval() {
		return interval;
	}

	/**
	 * Given in seconds; the upper limit on how often watchdog messages are sent.
	 */
	public void setInterval(Integer interval) {
		this.interval = interval;
	}

	/**
	 * The watchdog ActiveAfterTime being set in seconds that indicates the
	 * period of time that a device will listen for responses after sending a
	 * watchdog message.
	 **/
	@JsonProperty("ActiveAfterTime")
	@ApiModelProperty(required = true, value = "The watchdog ActiveAfterTime being set in seconds that indicates the period of time that a device will listen for responses after sending a watchdog message.")
	public Integer getActiveAfterTime() {
		return activeAfterTime;
	}

	/**
	 * Also in seconds; the time a device listens after sending a watchdog message.
	 */
	public void setActiveAfterTime(Integer activeAfterTime) {
		this.activeAfterTime = activeAfterTime;
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("class WatchdogSetIntervalRequest {\n");

		// Labels use the JSON names and print null when unset.
		sb.append("  Interval: ").append(interval).append("\n");
		sb.append("  ActiveAfterTime: ").append(activeAfterTime).append("\n");
		sb.append("}\n");
		return sb.toString();
	}
}
