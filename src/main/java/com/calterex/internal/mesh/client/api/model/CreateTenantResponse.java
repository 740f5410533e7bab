/*
 * Holds the tenant identifier returned after creation, read from JSON key "tenant_id". The Java
 * name differs from that key, so the mapping rests on the getter's annotation.
 */
package com.calterex.internal.mesh.client.api.model;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.wordnik.swagger.annotations.ApiModel;
import com.wordnik.swagger.annotations.ApiModelProperty;

/**
 * Response Object of creating a tenant.
 */
@ApiModel(description = "Response Object of creating a tenant.")
public class CreateTenantResponse {

	private String tenantId = null;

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

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("class CreateTenantResponse {\n");
		// A missing id prints as "null".
		sb.append("  tenant_id: ").append(tenantId).append("\n");
		sb.append("}\n");
		return sb.toString();
	}
}
