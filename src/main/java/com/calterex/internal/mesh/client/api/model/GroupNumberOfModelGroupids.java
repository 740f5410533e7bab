/*
 * Holds a device's count of group ids for one model, together with the model number and the id of
 * the replying device, under the keys "Model", "NumGroups" and "DeviceID".
 */
package com.calterex.internal.mesh.client.api.model;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.wordnik.swagger.annotations.ApiModel;
import com.wordnik.swagger.annotations.ApiModelProperty;

/**
 * NumberOfModelGroupids of a device for the Group model
 */
@ApiModel(description = "NumberOfModelGroupids of a device for the Group model")
public class GroupNumberOfModelGroupids {

	private Integer model = null;
	/**
	 * Taken as sent: nothing here checks it against any bound or against GroupIndex values used in
	 * other requests.
	 */
	private Integer numGroups = null;
	private Integer deviceId = null;

	/**
	 * Model number
	 **/
	@JsonProperty("Model")
	@ApiModelProperty(required = false, value = "Model number")
	public Integer getModel() {
		return model;
	}

	public void setModel(Integer model) {
		this.model = model;
	}

	/**
	 * Number of group ids of the model
	 **/
	@JsonProperty("NumGroups")
	@ApiModelProperty(required = false, value = "Number of group ids of the model")
	public Integer getNumGroups() {
		return numGroups;
	}

	public void setNumGroups(Integer numGroups) {
		this.numGroups = numGroups;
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

	/**
	 * Prints the three fields under their JSON keys, with null ones shown as "null".
	 */
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("class GroupNumberOfModelGroupids {\n");
		sb.append("  Model: ").append(model).append("\n");
		sb.append("  NumGroups: ").append(numGroups).append("\n");
		sb.append("  DeviceID: ").append(deviceId).append("\n");
		sb.append("}\n");
		return sb.toString();
	}
}
