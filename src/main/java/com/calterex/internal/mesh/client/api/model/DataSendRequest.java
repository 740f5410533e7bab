/*
 * Carries the payload for a send as a list of Integer octets under JSON key "DataOctets".
 */
package com.calterex.internal.mesh.client.api.model;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.wordnik.swagger.annotations.ApiModel;
import com.wordnik.swagger.annotations.ApiModelProperty;

import java.util.ArrayList;
import java.util.List;

/**
 * Request Object for SendData API for the Data model
 */
@ApiModel(description = "Request Object for SendData API for the Data model")
public class DataSendRequest {

	/**
	 * Starts empty, and the getter returns this same list, so octets can be appended in place
	 * before sending. The values are kept exactly as given.
	 */
	private List<Integer> dataOctets = new ArrayList<Integer>();

	/**
	 * Data octets to send
	 **/
	@JsonProperty("DataOctets")
	@ApiModelProperty(required = false, value = "Data octets to send")
	public List<Integer> getDataOctets() {
		return dataOctets;
	}

	public void setDataOctets(List<Integer> dataOctets) {
		this.dataOctets = dataOctets;
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("class DataSendRequest {\n");
		sb.append("  DataOctets: ").append(dataOctets).append("\n");
		sb.append("}\n");
		return sb.toString();
	}
}
