/*
 * Carries an overall level, separate red, green and blue levels, and a ColorDuration for a colour
 * change request. The class only stores and prints these values and checks no range, so a value
 * such as 300 for Red is kept as given.
 */
package com.calterex.internal.mesh.client.api.model;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.wordnik.swagger.annotations.ApiModel;
import com.wordnik.swagger.annotations.ApiModelProperty;

@ApiModel(description = "Request Object for SetRgb API for the Light model")
public class LightSetRgbRequest {

	/**
	 * Level is held apart from the three colour channels, so brightness and colour travel as
	 * separate numbers in one request.
	 */
	private Integer level = null;
	private Integer red = null;
	private Integer green = null;
	private Integer blue = null;
	/**
	 * Sent as ColorDuration; like the other fields it is marked required in the Swagger metadata
	 * but stays null until set.
	 */
	private Integer colorDuration = null;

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

	/**
	 * Red light level
	 * 
	 **/
	@JsonProperty("Red")
	@ApiModelProperty(required = true, value = "Red light level")
	public Integer getRed() {
		return red;
	}

	public void setRed(Integer red) {
		this.red = red;
	}

	/**
	 * Green light level
	 * 
	 **/
	@JsonProperty("Green")
	@ApiModelProperty(required = true, value = "Green light level")
	public Integer getGreen() {
		return green;
	}

	public void setGreen(Integer green) {
		this.green = green;
	}

	/**
	 * Blue light level
	 * 
	 **/
	@JsonProperty("Blue")
	@ApiModelProperty(required = true, value = "Blue light level")
	public Integer getBlue() {
		return blue;
	}

	public void setBlue(Integer blue) {
		this.blue = blue;
	}

	/**
	 * Time over which the colour will change
	 * 
	 **/
	@JsonProperty("ColorDuration")
	@ApiModelProperty(required = true, value = "Time over which the colour will change")
	public Integer getColorDuration() {
		return colorDuration;
	}

	public void setColorDuration(Integer colorDuration) {
		this.colorDuration = colorDuration;
	}

	/**
	 * Lists fields in declaration order under their JSON names, matching the keys written to the
	 * request body.
	 */
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();

		sb.append("class LightSetRgbRequest {\n");

		sb.append("  Level: ").append(level).append("\n");
		sb.append("  Red: ").append(red).append("\n");
		sb.append("  Green: ").append(green).append("\n");
		sb.append("  Blue: ").append(blue).append("\n");
		sb.append("  ColorDuration: ").append(colorDuration).append("\n");
		sb.append("}\n");
		return sb.toString();
	}
}
