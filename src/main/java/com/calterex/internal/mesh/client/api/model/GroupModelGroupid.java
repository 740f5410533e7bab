/*
 * Holds one device's answer for a model's group: the model number, the group index, the group id
 * and the id of the device that replied, each under a capitalized JSON key.
 */
package com.calterex.internal.mesh.client.api.model;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.wordnik.swagger.annotations.ApiModel;
import com.wordnik.swagger.annotations.ApiModelProperty;

/**
 * ModelGroupid of a device for the Group model
 */
@ApiModel(description = "ModelGroupid of a device for the Group model")
public class GroupModelGroupid {

	private Integer model = null;
	private Integer groupIndex = null;
	/**
	 * Read from JSON key "GroupID", which ends in upper-case "ID" while the Java name is groupId;
	 * the getter's annotation bridges the two.
	 */
	private Integer groupId = null;
	/**
	 * Tells apart entries from different devices when several of these sit in one list.
	 */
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
	 * Index of the group
	 **/
	@JsonProperty("GroupIndex")
	@ApiModelProperty(required = false, value = "Index of the group")
	public Integer getGroupIndex() {
		return groupIndex;
	}

	public void setGroupIndex(Integer groupIndex) {
		this.groupIndex = groupIndex;
	}

	/**
	 * Group identifier
	 **/
	@JsonProperty("GroupID")
	@ApiModelProperty(required = false, value = "Group identifier")
	public Integer getGroupId() {
		return groupId;
	}

	public void setGroupId(Integer groupId) {
		this.groupId = groupId;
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
	 * Lists all four fields in the order they are declared, labelled by their JSON keys.
	 */
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("class GroupModelGroupid {\n");
		sb.append("  Model: ").append(model).append("\n");
		sb.append("  GroupIndex: ").append(groupIndex).append("\n");
		sb.append("  GroupID: ").append(groupId).append("\n");
		sb.append("  DeviceID: ").append(deviceId).append("\n");
		sb.append("}\n");
		return sb.toString();
	}
}
