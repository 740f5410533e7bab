/*
 * Wraps the reply to a group id query: a status, a URL for checking a pending request, and a list
 * of GroupModelGroupid entries under the key "model_groupid".
 */
package com.calterex.internal.mesh.client.api.model;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.wordnik.swagger.annotations.ApiModel;
import com.wordnik.swagger.annotations.ApiModelProperty;

import java.util.ArrayList;
import java.util.List;

/**
 * Response Object of ModelGroupid API for model Group
 */
@ApiModel(description = "Response Object of ModelGroupid API for model Group")
public class GroupModelGroupidResponse {

	/**
	 * Has the same three constants as DataReceivedResponse.StatusEnum but is a separate type.
	 * Jackson's default matching needs the exact mixed-case names.
	 */
	public enum StatusEnum {
		Pending, Completed, TimeOut,
	}

	private StatusEnum status = null;
	private String statusUrl = null;
	/**
	 * Starts empty, so a reply without "model_groupid" gives an empty list. The list may hold
	 * several entries, each with its own DeviceID.
	 */
	private List<GroupModelGroupid> modelGroupid = new ArrayList<GroupModelGroupid>();

	/**
	 * Status of the request - Pending,Completed or TimeOut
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
	 * The actual Group ModelGroupid response object
	 **/
	@JsonProperty("model_groupid")
	@ApiModelProperty(required = false, value = "The actual Group ModelGroupid response object")
	public List<GroupModelGroupid> getModelGroupid() {
		// Returns the stored list, not a copy, so changes made through it change this response.
		return modelGroupid;
	}

	public void setModelGroupid(List<GroupModelGroupid> modelGroupid) {
		this.modelGroupid = modelGroupid;
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("class GroupModelGroupidResponse {\n");
		sb.append("  status: ").append(status).append("\n");
		sb.append("  status_url: ").append(statusUrl).append("\n");
		sb.append("  model_groupid: ").append(modelGroupid).append("\n");
		sb.append("}\n");
		return sb.toString();
	}
}
