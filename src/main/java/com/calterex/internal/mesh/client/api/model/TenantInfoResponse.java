/*
 * Carries one tenant's ID, name and state as returned by the service, bound to the JSON names
 * tenant_id, name and state by Jackson through the annotated getters; toString lists the same
 * three fields.
 */
package com.calterex.internal.mesh.client.api.model;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.wordnik.swagger.annotations.ApiModel;
import com.wordnik.swagger.annotations.ApiModelProperty;

/**
 * Info Object of tenant returned as part of Get Tenant call
 * 
 */
@ApiModel(description = "Info Object of tenant returned as part of Get Tenant call")
public class TenantInfoResponse {
	private String tenantId = null;
	private String name = null;
	/**
	 * Plain text, unlike the enum used in UpdateTenantInfoRequest, so an unexpected state value
	 * still deserializes.
	 */
	private String state = null;

	/**
	 * Tenant ID
	 **/
	@JsonProperty("tenant_id")
	@ApiModelProperty(required = false, value = "Tenant ID")
	public String getTenantId() {
		return tenantId;
	}

	public void setTenantId(String tenantId) {
		this.tenantId = tenantId;
	}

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
	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("class TenantInfoResponse {\n");

		// Unset fields print as the word null, since StringBuilder appends null references that
		// way.
		sb.append("  tenant_id: ").append(tenantId).append("\n");
		sb.append("  name: ").append(name).append("\n");
		sb.append("  state: ").append(state).append("\n");
		sb.append("}\n");
		return sb.toString();
	}
}
