/*
 * Asks for the number of group ids of one model, sent as a single integer under JSON key "Model".
 */
package com.calterex.internal.mesh.client.api.model;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.wordnik.swagger.annotations.ApiModel;
import com.wordnik.swagger.annotations.ApiModelProperty;

/**
 * Request Object for GetNumberOfModelGroupids API for the Group model
 */
@ApiModel(description = "Request Object for GetNumberOfModelGroupids API for the Group model")
public class GroupGetNumberOfModelGroupidsRequest {

	/**
	 * Boxed, so an unset model stays null rather than becoming 0.
	 */
	private Integer model = null;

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

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("class GroupGetNumberOfModelGroupidsRequest {\n");
		sb.append("  Model: ").append(model).append("\n");
		sb.append("}\n");
		return sb.toString();
	}
}
