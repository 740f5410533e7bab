/*
 * Describes one light's reported state: power, level, red, green and blue levels, colour
 * temperature, a Supports bit field and the id of the answering device. It is the element type of
 * LightStateResponse's state list. Every property is optional in the Swagger metadata, so a field
 * stays null when the JSON leaves it out.
 */
package com.calterex.internal.mesh.client.api.model;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.wordnik.swagger.annotations.ApiModel;
import com.wordnik.swagger.annotations.ApiModelProperty;

@ApiModel(description = "The actual Light State response object")
public class LightState {

	/**
	 * Declared separately from LightSetPowerLevelRequest.PowerEnum with the same constants; the
	 * two types are not interchangeable and convert only by name.
	 */
	public enum PowerEnum {
		Off, On, Standby, OnFromStandby,
	}

	private PowerEnum power = null;
	private Integer level = null;
	private Integer red = null;
	private Integer green = null;
	private Integer blue = null;
	private Integer colorTemperature = null;
	/**
	 * Kept as a raw Integer with no bit constants defined here, so callers test it with a bitwise
	 * AND against a mask; which bit stands for which behaviour is not set by this class.
	 */
	private Integer supports = null;
	/**
	 * Lets callers tell entries apart when the state list holds answers from several devices.
	 */
	private Integer deviceId = null;

	/**
	 * Power state
	 * 
	 **/
	@JsonProperty("Power")
	@ApiModelProperty(required = false, value = "Power state")
	public PowerEnum getPower() {
		return power;
	}

	public void setPower(PowerEnum power) {
		this.power = power;
	}

	/**
	 * Light level
	 * 
	 **/
	@JsonProperty("Level")
	@ApiModelProperty(required = false, value = "Light level")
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
	@ApiModelProperty(required = false, value = "Red light level")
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
	@ApiModelProperty(required = false, value = "Green light level")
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
	@ApiModelProperty(required = false, value = "Blue light level")
	public Integer getBlue() {
		return blue;
	}

	public void setBlue(Integer blue) {
		this.blue = blue;
	}

	/**
	 * Colour temperature
	 * 
	 **/
	@JsonProperty("ColorTemperature")
	@ApiModelProperty(required = false, value = "Colour temperature")
	public Integer getColorTemperature() {
		return colorTemperature;
	}

	public void setColorTemperature(Integer colorTemperature) {
		this.colorTemperature = colorTemperature;
	}

	/**
	 * Bit field of supported light behaviour
	 * 
	 **/
	@JsonProperty("Supports")
	@ApiModelProperty(required = false, value = "Bit field of supported light behaviour")
	public Integer getSupports() {
		return supports;
	}

	public void setSupports(Integer supports) {
		this.supports = supports;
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
	 * Prints all eight fields, nulls included, so a partly filled state shows which values were
	 * absent from the JSON.
	 */
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();

		sb.append("class LightState {\n");

		sb.append("  Power: ").append(power).append("\n");
		sb.append("  Level: ").append(level).append("\n");
		sb.append("  Red: ").append(red).append("\n");
		sb.append("  Green: ").append(green).append("\n");
		sb.append("  Blue: ").append(blue).append("\n");
		sb.append("  ColorTemperature: ").append(colorTemperature).append("\n");
		sb.append("  Supports: ").append(supports).append("\n");
		sb.append("  DeviceID: ").append(deviceId).append("\n");
		sb.append("}\n");
		return sb.toString();
	}
}
