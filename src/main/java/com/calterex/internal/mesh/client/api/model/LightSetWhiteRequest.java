/*
 * Holds a white level and the time to reach it for a set-white request, sent under the keys Level
 * and Duration.
 */
package com.calterex.internal.mesh.client.api.model;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.wordnik.swagger.annotations.ApiModel;
import com.wordnik.swagger.annotations.ApiModelProperty;

@ApiModel(description = "Request Object for SetWhite API for the Light model")
public class LightSetWhiteRequest {

	private Integer level = null;
	/**
	 * The JSON key here is plain Duration, unlike TempDuration and ColorDuration in the colour
	 * temperature and RGB requests.
	 */
	private Integer duration = null;

	/**
	 * White level
	 * 
	 **/
	@JsonProperty("Level")
	@ApiModelProperty(required = true, value = "White level")
	public Integer getLevel() {
		return level;
	}

	public void setLevel(Integer level) {
		this.level = level;
	}

	/**
	 * Time before light reaches desired level
	 * 
	 **/
	@JsonProperty("Duration")
	@ApiModelProperty(required = true, value = "Time before light reaches desired level")
	public Integer getDuration() {
		return duration;
	}

	public void setDuration(Integer duration) {
		this.duration = duration;
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();

		sb.append("class LightSetWhiteRequest {\n");

		sb.append("  Level: ").append(level).append("\n");
		sb.append("  Duration: ").append(duration).append("\n");
		sb.append("}\n");
		return sb.toString();
	}
}
