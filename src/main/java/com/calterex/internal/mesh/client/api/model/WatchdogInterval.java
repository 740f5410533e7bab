package com.calterex.internal.mesh.client.api.model;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.wordnik.swagger.annotations.ApiModel;
import com.wordnik.swagger.annotations.ApiModelProperty;

/**
 * The actual Watchdog Interval response object
 * 
 */
@ApiModel(description = "The actual Watchdog Interval response object")
public class WatchdogInterval {
	/**
	 * The JSON names are capitalised ("Interval", "ActiveAfterTime", "DeviceID") and differ from
	 * the field names, so the JsonProperty values must stay as they are.
	 */
	private Integer interval = null;
	/**
	 * Integer rather than int, so a missing value reads as null, not zero.
	 */
	private Integer activeAfterTime = null;
	private Integer deviceId = null;

	/**
	 * The current watchdog Interval in seconds that contains the maximum
	 * interval that watchdog messages should be sent.
	 **/
	@JsonProperty("Interval")
	@ApiModelProperty(required = false, value = "The current watchdog Interval in seconds that contains the maximum interval that watchdog messages should be sent.")
	public Integer getInterval() {
		return interval;
	}

	/**
	 * Takes seconds as stated by the model; null is kept and means the value was not reported.
	 */
	public void setInterval(Integer interval) {
		this.interval = interval;
	}

	/**
	 * The current watchdog ActiveAfterTime that contains the period of time
	 * that a device will listen for responses after sending a watchdog message.
	 **/
	@JsonProperty("ActiveAfterTime")
	@ApiModelProperty(required = false, value = "The current watchdog ActiveAfterTime that contains the period of time that a device will listen for responses after sending a watchdog message.")
	public Integer getActiveAfterTime() {
		return activeAfterTime;
	}

	public void setActiveAfterTime(Integer activeAfterTime) {
		this.activeAfterTime = activeAfterTime;
	}

	/**
	 * Id of the responding device
	 **/
	@JsonProperty("DeviceID")
	@ApiModelProperty(required = false, value = "Id of the responding device")
	public Integer getDeviceId() {
		return deviceId;
	}

	public void setDeviceId(Integer deviceId) {
		this.deviceId = deviceId;
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("class WatchdogInterval {\n");

		// Labels repeat the capitalised JSON names.
		sb.append("  Interval: ").append(interval).append("\n");
		sb.append("  ActiveAfterTime: ").append(activeAfterTime).append("\n");
		sb.append("  DeviceID: ").append(deviceId).append("\n");
		sb.append("}\n");
		return sb.toString();
	}
}
