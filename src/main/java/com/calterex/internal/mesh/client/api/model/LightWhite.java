/*
 * One device's reported white level together with its DeviceID; LightWhiteResponse carries a list
 * of these.
 */
package com.calterex.internal.mesh.client.api.model;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.wordnik.swagger.annotations.ApiModel;
import com.wordnik.swagger.annotations.ApiModelProperty;

@ApiModel(description = "The actual Light White response object")
public class LightWhite {

	/**
	 * Both values are optional in the Swagger metadata, so either stays null when the JSON leaves
	 * it out.
	 */
	private Integer level = null;
	private Integer deviceId = null;

	/**
	 * White level
	 * 
	 **/
	@JsonProperty("Level")
	@ApiModelProperty(required = false, value = "White level")
	public Integer getLevel() {
		return level;
	}

	public void setLevel(Integer level) {
		this.level = level;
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
	 * Prints Level and DeviceID one per line, showing null for a missing value.
	 */
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();

		sb.append("class LightWhite {\n");

		sb.append("  Level: ").append(level).append("\n");
		sb.append("  DeviceID: ").append(deviceId).append("\n");
		sb.append("}\n");
		return sb.toString();
	}
}
