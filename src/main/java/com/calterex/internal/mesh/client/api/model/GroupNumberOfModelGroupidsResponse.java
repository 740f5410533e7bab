/*
 * Holds the JSON body returned for a group id count query: a status, a URL to poll while the
 * status is Pending, and a list of GroupNumberOfModelGroupids results. Jackson maps each field
 * through the @JsonProperty name on its getter, and the Swagger annotations only add documentation
 * metadata.
 */
package com.calterex.internal.mesh.client.api.model;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.wordnik.swagger.annotations.ApiModel;
import com.wordnik.swagger.annotations.ApiModelProperty;

import java.util.ArrayList;
import java.util.List;

@ApiModel(description = "Response Object of NumberOfModelGroupids API for model Group")
public class GroupNumberOfModelGroupidsResponse {

	/**
	 * With default Jackson settings these constants are matched by exact name, so Pending,
	 * Completed and TimeOut are the accepted JSON spellings.
	 */
	public enum StatusEnum {
		Pending, Completed, TimeOut,
	}

	private StatusEnum status = null;
	private String statusUrl = null;
	/**
	 * Starts as an empty list rather than null, so a fresh object prints [] and can be iterated
	 * until a setter replaces it.
	 */
	private List<GroupNumberOfModelGroupids> numberOfModelGroupids = new ArrayList<GroupNumberOfModelGroupids>();

	/**
	 * Status of the request - Pending,Completed or TimeOut
	 * 
	 **/
	@JsonProperty("status")
	@ApiModelProperty(required = false, value = "Status of the request - Pending,Completed or TimeOut")
	public StatusEnum getStatus() {
		return status;
	}

	public void setStatus(StatusEnum status) {
		this.status = status;
	}

	/**
	 * Status check URL for pending responses.
	 * 
	 **/
	@JsonProperty("status_url")
	@ApiModelProperty(required = false, value = "Status check URL for pending responses.")
	public String getStatusUrl() {
		return statusUrl;
	}

	public void setStatusUrl(String statusUrl) {
		this.statusUrl = statusUrl;
	}

	/**
	 * The actual Group NumberOfModelGroupids response object
	 * 
	 **/
	@JsonProperty("number_of_model_groupids")
	@ApiModelProperty(required = false, value = "The actual Group NumberOfModelGroupids response object")
	public List<GroupNumberOfModelGroupids> getNumberOfModelGroupids() {
		return numberOfModelGroupids;
	}

	public void setNumberOfModelGroupids(
			List<GroupNumberOfModelGroupids> numberOfModelGroupids) {
		// Keeps the caller's list reference as given; passing null makes the getter return null
		// and toString print null.
		this.numberOfModelGroupids = numberOfModelGroupids;
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();

		sb.append("class GroupNumberOfModelGroupidsResponse {\n");

		sb.append("  status: ").append(status).append("\n");
		sb.append("  status_url: ").append(statusUrl).append("\n");
		sb.append("  number_of_model_groupids: ")
				.append(numberOfModelGroupids).append("\n");
		sb.append("}\n");
		return sb.toString();
	}
}
