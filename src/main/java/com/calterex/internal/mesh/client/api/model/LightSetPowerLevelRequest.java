/*
 * Bundles a power state with a level and three timings, LevelDuration, Sustain and Decay, into one
 * request that sets both power and brightness. Every field is marked required in the Swagger
 * metadata, yet each starts null and each setter stores its value unchecked, so callers must fill
 * all five before sending.
 */
package com.calterex.internal.mesh.client.api.model;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.wordnik.swagger.annotations.ApiModel;
import com.wordnik.swagger.annotations.ApiModelProperty;

@ApiModel(description = "Request Object for SetPowerLevel API for the Light model")
public class LightSetPowerLevelRequest {

	/**
	 * Separate from LightState.PowerEnum although the constants match, so a value read from a
	 * state response must be converted by name, for example with valueOf(state.getPower().name()),
	 * before it can be passed to setPower.
	 */
	public enum PowerEnum {
		Off, On, Standby, OnFromStandby,
	}

	private PowerEnum power = null;
	private Integer level = null;
	/**
	 * The three timing values carry no unit or bound in this class and are passed through exactly
	 * as set.
	 */
	private Integer levelDuration = null;
	private Integer sustain = null;
	private Integer decay = null;

	/**
	 * Power state
	 * 
	 **/
	@JsonProperty("Power")
	@ApiModelProperty(required = true, value = "Power state")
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
	@ApiModelProperty(required = true, value = "Light level")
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
	@JsonProperty("LevelDuration")
	@ApiModelProperty(required = true, value = "Time before light reaches desired level")
	public Integer getLevelDuration() {
		return levelDuration;
	}

	public void setLevelDuration(Integer levelDuration) {
		this.levelDuration = levelDuration;
	}

	/**
	 * Time that light will stay at desired level
	 * 
	 **/
	@JsonProperty("Sustain")
	@ApiModelProperty(required = true, value = "Time that light will stay at desired level")
	public Integer getSustain() {
		return sustain;
	}

	public void setSustain(Integer sustain) {
		this.sustain = sustain;
	}

	/**
	 * Time over which light will decay to zero light level
	 * 
	 **/
	@JsonProperty("Decay")
	@ApiModelProperty(required = true, value = "Time over which light will decay to zero light level")
	public Integer getDecay() {
		return decay;
	}

	public void setDecay(Integer decay) {
		this.decay = decay;
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();

		sb.append("class LightSetPowerLevelRequest {\n");

		sb.append("  Power: ").append(power).append("\n");
		sb.append("  Level: ").append(level).append("\n");
		sb.append("  LevelDuration: ").append(levelDuration).append("\n");
		sb.append("  Sustain: ").append(sustain).append("\n");
		sb.append("  Decay: ").append(decay).append("\n");
		sb.append("}\n");
		return sb.toString();
	}
}
