/*
 * Holds a ping request: a list of arbitrary integers to send and a time to live for the response
 * packet.
 */
package com.calterex.internal.mesh.client.api.model;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.wordnik.swagger.annotations.ApiModel;
import com.wordnik.swagger.annotations.ApiModelProperty;

import java.util.ArrayList;
import java.util.List;

@ApiModel(description = "Request Object for Request API for the Ping model")
public class PingRequestRequest {

	/**
	 * Starts empty and is written as a JSON array of numbers; no limit on its length or on element
	 * values is applied here.
	 */
	private List<Integer> arbitraryData = new ArrayList<Integer>();
	private Integer rspTtl = null;

	/**
	 * Arbitrary data
	 * 
	 **/
	@JsonProperty("ArbitraryData")
	@ApiModelProperty(required = true, value = "Arbitrary data")
	public List<Integer> getArbitraryData() {
		return arbitraryData;
	}

	public void setArbitraryData(List<Integer> arbitraryData) {
		this.arbitraryData = arbitraryData;
	}

	/**
	 * Response packet time to live
	 * 
	 **/
	@JsonProperty("RspTTL")
	@ApiModelProperty(required = true, value = "Response packet time to live")
	public Integer getRspTTl() {
		return rspTtl;
	}

	/**
	 * The setter has no annotation of its own; Jackson pairs it with the getter because both share
	 * the name part RspTTl, so it reads the same RspTTL key.
	 */
	public void setRspTTl(Integer rspTtl) {
		this.rspTtl = rspTtl;
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();

		sb.append("class PingRequestRequest {\n");

		sb.append("  ArbitraryData: ").append(arbitraryData).append("\n");
		sb.append("  RspTTL: ").append(rspTtl).append("\n");
		sb.append("}\n");
		return sb.toString();
	}
}
