/*
 * Carries the four integers sent to set a group id on a model: the model number, group index,
 * instance and group id. All four are marked required in the Swagger metadata, but nothing here
 * checks them, so any field left unset stays null.
 */
package com.calterex.internal.mesh.client.api.model;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.wordnik.swagger.annotations.ApiModel;
import com.wordnik.swagger.annotations.ApiModelProperty;

@ApiModel(description = "Request Object for SetModelGroupid API for the Group model")
public class GroupSetModelGroupidRequest {

	/**
	 * Boxed Integer fields start as null, so an unset value can be told apart from zero; default
	 * Jackson settings write a null field as JSON null.
	 */
	private Integer model = null;
	private Integer groupIndex = null;
	private Integer instance = null;
	private Integer groupId = null;

	/**
	 * Model number
	 * 
	 **/
	@JsonProperty("Model")
	@ApiModelProperty(required = true, value = "Model number")
	public Integer getModel() {
		return model;
	}

	public void setModel(Integer model) {
		this.model = model;
	}

	/**
	 * Index of the group
	 * 
	 **/
	@JsonProperty("GroupIndex")
	@ApiModelProperty(required = true, value = "Index of the group")
	public Integer getGroupIndex() {
		return groupIndex;
	}

	public void setGroupIndex(Integer groupIndex) {
		this.groupIndex = groupIndex;
	}

	/**
	 * Instance of the group
	 * 
	 **/
	@JsonProperty("Instance")
	@ApiModelProperty(required = true, value = "Instance of the group")
	public Integer getInstance() {
		return instance;
	}

	public void setInstance(Integer instance) {
		this.instance = instance;
	}

	/**
	 * Group identifier
	 * 
	 **/
	@JsonProperty("GroupID")
	@ApiModelProperty(required = true, value = "Group identifier")
	public Integer getGroupId() {
		return groupId;
	}

	public void setGroupId(Integer groupId) {
		this.groupId = groupId;
	}

	/**
	 * Prints each field under its JSON key, one per line, with null for an unset value, for
	 * example Model: 3 followed by GroupIndex: null.
	 */
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();

		sb.append("class GroupSetModelGroupidRequest {\n");

		sb.append("  Model: ").append(model).append("\n");
		sb.append("  GroupIndex: ").append(groupIndex).append("\n");
		sb.append("  Instance: ").append(instance).append("\n");
		sb.append("  GroupID: ").append(groupId).append("\n");
		sb.append("}\n");
		return sb.toString();
	}
}
