/*
 * Names which model, and which group slot of it, to query, as integers under the JSON keys "Model"
 * and "GroupIndex"; both stay null until set.
 */
package com.calterex.internal.mesh.client.api.model;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.wordnik.swagger.annotations.ApiModel;
import com.wordnik.swagger.annotations.ApiModelProperty;

/**
 * Request Object for GetModelGroupid API for the Group model
 */
@ApiModel(description = "Request Object for GetModelGroupid API for the Group model")
public class GroupGetModelGroupidRequest {

	private Integer model = null;
	/**
	 * GroupModelGroupid carries the same "GroupIndex" key together with a "GroupID".
	 */
	private Integer groupIndex = null;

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
	 * Prints the JSON keys as labels, and nulls as "null".
	 */
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("class GroupGetModelGroupidRequest {\n");
		sb.append("  Model: ").append(model).append("\n");
		sb.append("  GroupIndex: ").append(groupIndex).append("\n");
		sb.append("}\n");
		return sb.toString();
	}
}
