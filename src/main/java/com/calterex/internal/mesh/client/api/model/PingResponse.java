/*
 * Holds one device's ping reply: a list of arbitrary integers, the time to live and signal
 * strength measured on receipt, and the DeviceID of the device that answered.
 */
package com.calterex.internal.mesh.client.api.model;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.wordnik.swagger.annotations.ApiModel;
import com.wordnik.swagger.annotations.ApiModelProperty;

import java.util.ArrayList;
import java.util.List;

@ApiModel(description = "The actual Ping Response response object")
public class PingResponse {

	/**
	 * Empty list by default, so a reply without ArbitraryData yields [] rather than null.
	 */
	private List<Integer> arbitraryData = new ArrayList<Integer>();
	/**
	 * Both receive-side values are plain Integers set only from the response; nothing here
	 * computes or bounds them.
	 */
	private Integer ttlAtRx = null;
	private Integer rssiAtRx = null;
	private Integer deviceId = null;

	/**
	 * Arbitrary data
	 * 
	 **/
	@JsonProperty("ArbitraryData")
	@ApiModelProperty(required = false, value = "Arbitrary data")
	public List<Integer> getArbitraryData() {
		return arbitraryData;
	}

	public void setArbitraryData(List<Integer> arbitraryData) {
		this.arbitraryData = arbitraryData;
	}

	/**
	 * Time to live when received
	 * 
	 **/
	@JsonProperty("TTLAtRx")
	@ApiModelProperty(required = false, value = "Time to live when received")
	public Integer getTTLAtRx() {
		return ttlAtRx;
	}

	/**
	 * Accessors keep the upper-case TTL and RSSI spellings; the JSON keys TTLAtRx and RSSIAtRx
	 * come from the getter annotations.
	 */
	public void setTTLAtRx(Integer ttlAtRx) {
		this.ttlAtRx = ttlAtRx;
	}

	/**
	 * Receiver signal strength when received
	 * 
	 **/
	@JsonProperty("RSSIAtRx")
	@ApiModelProperty(required = false, value = "Receiver signal strength when received")
	public Integer getRSSIAtRx() {
		return rssiAtRx;
	}

	public void setRSSIAtRx(Integer rssiAtRx) {
		this.rssiAtRx = rssiAtRx;
	}

	/**
	 * Id of the responding device
	 * 
	 **/
	@JsonProperty("DeviceID")
	@ApiModelProperty(required = false, value = "Id of the responding device")
	public Integer getDeviceId() {
		return deviceId;
	}

	public void setDeviceId(Integer deviceId) {
		this.deviceId = deviceId;
	}

	/**
	 * Prints the four fields under their JSON keys, with the data list in List form, for example
	 * ArbitraryData: [1, 2, 3].
	 */
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();

		sb.append("class PingResponse {\n");

		sb.append("  ArbitraryData: ").append(arbitraryData).append("\n");
		sb.append("  TTLAtRx: ").append(ttlAtRx).append("\n");
		sb.append("  RSSIAtRx: ").append(rssiAtRx).append("\n");
		sb.append("  DeviceID: ").append(deviceId).append("\n");
		sb.append("}\n");
		return sb.toString();
	}
}
