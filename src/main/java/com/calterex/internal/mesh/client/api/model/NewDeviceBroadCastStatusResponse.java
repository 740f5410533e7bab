/*
 * Reports the progress of an association flow for a new device broadcast: its state, any error
 * details and the time that state occurred. The error list is documented as filled when the state
 * is failed, but nothing in this class ties the two fields together.
 */
package com.calterex.internal.mesh.client.api.model;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.wordnik.swagger.annotations.ApiModel;
import com.wordnik.swagger.annotations.ApiModelProperty;

import java.util.ArrayList;
import java.util.List;

@ApiModel(description = "Response Object new device broadcast")
public class NewDeviceBroadCastStatusResponse {

	/**
	 * The lower-case constants are matched by exact name with default Jackson enum handling, so
	 * the JSON value must read in_progress, not IN_PROGRESS.
	 */
	public enum AssocFlowStateEnum {
		not_started, initiated, in_progress, complete, failed,
	}

	private AssocFlowStateEnum assocFlowState = null;
	/**
	 * Empty by default, so a response without error_codes gives an empty list rather than null.
	 */
	private List<ErrorInfo> errorCodes = new ArrayList<ErrorInfo>();
	/**
	 * A 32-bit Integer, so it holds at most 2147483647; with default Jackson settings a larger
	 * JSON number fails to deserialise.
	 */
	private Integer timestamp = null;

	/**
	 * MASP Association flow state.
	 * 
	 **/
	@JsonProperty("assoc_flow_state")
	@ApiModelProperty(required = false, value = "MASP Association flow state.")
	public AssocFlowStateEnum getAssocFlowState() {
		return assocFlowState;
	}

	public void setAssocFlowState(AssocFlowStateEnum assocFlowState) {
		this.assocFlowState = assocFlowState;
	}

	/**
	 * If association state is failed, additional information in the form of
	 * errors (error codes with corresponding error messages) is provided.
	 * 
	 **/
	@JsonProperty("error_codes")
	@ApiModelProperty(required = false, value = "If association state is failed, additional information in the form of errors (error codes with corresponding error messages) is provided.")
	public List<ErrorInfo> getErrorCodes() {
		return errorCodes;
	}

	public void setErrorCodes(List<ErrorInfo> errorCodes) {
		this.errorCodes = errorCodes;
	}

	/**
	 * UTC timestamp of occurrence of state
	 * 
	 **/
	@JsonProperty("timestamp")
	@ApiModelProperty(required = false, value = "UTC timestamp of occurrence of state")
	public Integer getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(Integer timestamp) {
		this.timestamp = timestamp;
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();

		sb.append("class NewDeviceBroadCastStatusResponse {\n");

		sb.append("  assoc_flow_state: ").append(assocFlowState).append("\n");
		sb.append("  error_codes: ").append(errorCodes).append("\n");
		sb.append("  timestamp: ").append(timestamp).append("\n");
		sb.append("}\n");
		return sb.toString();
	}
}
