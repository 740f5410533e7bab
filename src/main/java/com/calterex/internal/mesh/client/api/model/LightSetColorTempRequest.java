/*
 * Carries a target colour temperature and the time over which a light should move to it, sent
 * under the keys ColorTemperature and TempDuration.
 */
package com.calterex.internal.mesh.client.api.model;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.wordnik.swagger.annotations.ApiModel;
import com.wordnik.swagger.annotations.ApiModelProperty;

@ApiModel(description = "Request Object for SetColorTemp API for the Light model")
public class LightSetColorTempRequest {

	/**
	 * Both values are marked required in the Swagger metadata but start as null, and no range or
	 * unit is checked in this class.
	 */
	private Integer colorTemperature = null;
	private Integer tempDuration = null;

	/**
	 * Colour temperature
	 * 
	 **/
	@JsonProperty("ColorTemperature")
	@ApiModelProperty(required = true, value = "Colour temperature")
	public Integer getColorTemperature() {
		return colorTemperature;
	}

	public void setColorTemperature(Integer colorTemperature) {
		this.colorTemperature = colorTemperature;
	}

	/**
	 * Time over which colour temperature will change
	 * 
	 **/
	@JsonProperty("TempDuration")
	@ApiModelProperty(required = true, value = "Time over which colour temperature will change")
	public Integer getTempDuration() {
		return tempDuration;
	}

	public void setTempDuration(Integer tempDuration) {
		this.tempDuration = tempDuration;
	}

	/**
	 * Prints both fields under their JSON keys, showing null for any value not yet set.
	 */
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();

		sb.append("class LightSetColorTempRequest {\n");

		sb.append("  ColorTemperature: ").append(colorTemperature).append("\n");
		sb.append("  TempDuration: ").append(tempDuration).append("\n");
		sb.append("}\n");
		return sb.toString();
	}
}
