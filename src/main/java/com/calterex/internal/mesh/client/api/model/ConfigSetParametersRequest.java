/*
 * Carries five optional radio and mesh settings as boxed Integers, each under the capitalized JSON
 * key on its getter, so a setting left unset stays null rather than 0. Jackson pairs each
 * unannotated setter with its annotated getter by property name, so the same key is used for
 * reading and for writing.
 */
package com.calterex.internal.mesh.client.api.model;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.wordnik.swagger.annotations.ApiModel;
import com.wordnik.swagger.annotations.ApiModelProperty;

/**
 * Request Object for SetParameters API for the Config model
 */
@ApiModel(description = "Request Object for SetParameters API for the Config model")
public class ConfigSetParametersRequest {

	/**
	 * Null marks a setting the caller did not give; a boxed type keeps that apart from a real
	 * value of 0.
	 */
	private Integer txInterval = null;
	private Integer txDuration = null;
	private Integer rxDutyCycle = null;
	private Integer txPower = null;
	private Integer timeToLive = null;

	/**
	 * Transmit interval
	 **/
	@JsonProperty("TxInterval")
	@ApiModelProperty(required = false, value = "Transmit interval")
	public Integer getTxInterval() {
		return txInterval;
	}

	public void setTxInterval(Integer txInterval) {
		this.txInterval = txInterval;
	}

	/**
	 * Transmit duration
	 **/
	@JsonProperty("TxDuration")
	@ApiModelProperty(required = false, value = "Transmit duration")
	public Integer getTxDuration() {
		return txDuration;
	}

	public void setTxDuration(Integer txDuration) {
		this.txDuration = txDuration;
	}

	/**
	 * Receive duty cycle
	 **/
	@JsonProperty("RxDutyCycle")
	@ApiModelProperty(required = false, value = "Receive duty cycle")
	public Integer getRxDutyCycle() {
		return rxDutyCycle;
	}

	public void setRxDutyCycle(Integer rxDutyCycle) {
		this.rxDutyCycle = rxDutyCycle;
	}

	/**
	 * Transmit power
	 **/
	@JsonProperty("TxPower")
	@ApiModelProperty(required = false, value = "Transmit power")
	public Integer getTxPower() {
		return txPower;
	}

	public void setTxPower(Integer txPower) {
		this.txPower = txPower;
	}

	/**
	 * Time to live
	 **/
	@JsonProperty("TTL")
	@ApiModelProperty(required = false, value = "Time to live")
	public Integer getTimeToLive() {
		return timeToLive;
	}

	/**
	 * This property is read and written under the JSON key "TTL", not "timeToLive", because the
	 * key comes from the getter's annotation.
	 */
	public void setTimeToLive(Integer timeToLive) {
		this.timeToLive = timeToLive;
	}

	/**
	 * Each line is labelled with its JSON key rather than the field name, so the time to live
	 * shows as "TTL", and a null field prints as the text "null".
	 */
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("class ConfigSetParametersRequest {\n");
		sb.append("  TxInterval: ").append(txInterval).append("\n");
		sb.append("  TxDuration: ").append(txDuration).append("\n");
		sb.append("  RxDutyCycle: ").append(rxDutyCycle).append("\n");
		sb.append("  TxPower: ").append(txPower).append("\n");
		sb.append("  TTL: ").append(timeToLive).append("\n");
		sb.append("}\n");
		return sb.toString();
	}
}
