/*
 * Describes a tenant to create by an optional name and state, under the JSON keys "name" and
 * "state"; either may be left null.
 */
package com.calterex.internal.mesh.client.api.model;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.wordnik.swagger.annotations.ApiModel;
import com.wordnik.swagger.annotations.ApiModelProperty;

/**
 * Request Object for creating a tenant.
 */
@ApiModel(description = "Request Object for creating a tenant.")
public class CreateTenantRequest {

	/**
	 * Has the same constants as CreateSiteRequest.StateEnum but is a distinct type, so a value of
	 * one cannot be passed where the other is expected. Under Jackson's default handling, JSON
	 * values must match the lower-case names exactly.
	 */
	public enum StateEnum {
		active, inactive, deleted,
	}

	private String name = null;
	private StateEnum state = null;

	/**
	 * Name of Tenant
	 **/
	@JsonProperty("name")
	@ApiModelProperty(required = false, value = "Name of Tenant")
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * State of Tenant.
	 **/
	@JsonProperty("state")
	@ApiModelProperty(required = false, value = "State of Tenant.")
	public StateEnum getState() {
		return state;
	}

	public void setState(StateEnum state) {
		this.state = state;
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("class CreateTenantRequest {\n");
		sb.append("  name: ").append(name).append("\n");
		sb.append("  state: ").append(state).append("\n");
		sb.append("}\n");
		return sb.toString();
	}
}
