/*
 * Wraps a single light level for a set-level request, sent as the Level key.
 */
package com.calterex.internal.mesh.client.api.model;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.wordnik.swagger.annotations.ApiModel;
import com.wordnik.swagger.annotations.ApiModelProperty;

@ApiModel(description = "Request Object for SetLevel API for the Light model")
public class LightSetLevelRequest {

	/**
	 * Null until set; toString then prints null, and default Jackson settings write it as JSON
	 * null.
	 */
	private Integer level = null;

	/**
	 * Light level
	 * 
	 **/
	@JsonProperty("Level")
	@ApiModelProperty(required = true, value = "Light level")
	public Integer getLevel() {
		return level;
	}

	public void setLevel(Integer level) {
		this.level = level;
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();

		sb.append("class LightSetLevelRequest {\n");

		sb.append("  Level: ").append(level).append("\n");
		sb.append("}\n");
		return sb.toString();
	}
}
