/*
 * Forms the body sent to change a tenant's name and state, with Jackson mapping the annotated
 * getters to the name and state JSON keys.
 */
package com.calterex.internal.mesh.client.api.model;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.wordnik.swagger.annotations.ApiModel;
import com.wordnik.swagger.annotations.ApiModelProperty;

/**
 * Request Object for Updating tenant information.
 * 
 */
@ApiModel(description = "Request Object for Updating tenant information.")
public class UpdateTenantInfoRequest {
	private String name = null;
	/**
	 * Left null until set, and by default Jackson writes a null state as JSON null rather than
	 * leaving the key out.
	 */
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
	public enum StateEnum {
		active, inactive, deleted,
	};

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
		sb.append("class UpdateTenantInfoRequest {\n");

		sb.append("  name: ").append(name).append("\n");
		// An enum prints its constant name here, for example active, or null when unset.
		sb.append("  state: ").append(state).append("\n");
		sb.append("}\n");
		return sb.toString();
	}
}
