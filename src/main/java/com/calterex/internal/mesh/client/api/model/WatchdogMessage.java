package com.calterex.internal.mesh.client.api.model;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.wordnik.swagger.annotations.ApiModel;
import com.wordnik.swagger.annotations.ApiModelProperty;

import java.util.ArrayList;
import java.util.List;

/**
 * The actual Watchdog Message response object
 * 
 */
@ApiModel(description = "The actual Watchdog Message response object")
public class WatchdogMessage {
	/**
	 * Null when the response carries no RspSize.
	 */
	private Integer rspSize = null;
	/**
	 * Starts empty rather than null, so a missing RandomData array reads as an empty list.
	 */
	private List<Integer> randomData = new ArrayList<Integer>();
	/**
	 * Integer, so an absent DeviceID stays null rather than becoming zero.
	 */
	private Integer deviceId = null;

	/**
	 * Size of any expected response
	 **/
	@JsonProperty("RspSize")
	@ApiModelProperty(required = false, value = "Size of any expected response")
	public Integer getRspSize() {
		// The expected response size as sent by the device; this class does no range check.
		return rspSize;
	}

	public void setRspSize(Integer rspSize) {
		this.rspSize = rspSize;
	}

	/**
	 * Random data from a device: Because the RandomData field is encrypted, a
	 * passive eavesdropper will not be able to determine the contents of this
	 * message, compared with any other message. However, it is still good
	 * practice to use random contents in this field. Note: All messages are
	 * encrypted and the sequence number is unique even if the RandomData field
	 * is a constant value, so the transmitted data are different in each
	 * message. However, knowledge of this constant value will enable a possible
	 * known plain text attack, so the use of a constant value for the
	 * RandomData field is not recommended.
	 **/
	@JsonProperty("RandomData")
	@ApiModelProperty(required = false, value = "Random data from a device: Because the RandomData field is encrypted, a passive eavesdropper will not be able to determine the contents of this message, compared with any other message. However, it is still good practice to use random contents in this field. Note: All messages are encrypted and the sequence number is unique even if the RandomData field is a constant value, so the transmitted data are different in each message. However, knowledge of this constant value will enable a possible known plain text attack, so the use of a constant value for the RandomData field is not recommended.")
	public List<Integer> getRandomData() {
		return randomData;
	}

	/**
	 * Stores the given list itself; changes made to it afterwards show up in this object.
	 */
	public void setRandomData(List<Integer> randomData) {
		this.randomData = randomData;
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
		sb.append("class WatchdogMessage {\n");

		sb.append("  RspSize: ").append(rspSize).append("\n");
		// Prints the list's own text, e.g. [1, 2, 3].
		sb.append("  RandomData: ").append(randomData).append("\n");
		sb.append("  DeviceID: ").append(deviceId).append("\n");
		sb.append("}\n");
		return sb.toString();
	}
}
