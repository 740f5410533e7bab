/*
 * Holds the identifier returned after a site is created, read from JSON key "site_id"; it stays
 * null when the reply has no such key.
 */
package com.calterex.internal.mesh.client.api.model;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.wordnik.swagger.annotations.ApiModel;
import com.wordnik.swagger.annotations.ApiModelProperty;

/**
 * Response Object of creating a site.
 */
@ApiModel(description = "Response Object of creating a site.")
public class CreateSiteResponse {

	private String siteId = null;

	/**
	 * Site ID
	 **/
	@JsonProperty("site_id")
	@ApiModelProperty(required = false, value = "Site ID")
	public String getSiteId() {
		return siteId;
	}

	public void setSiteId(String siteId) {
		this.siteId = siteId;
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("class CreateSiteResponse {\n");
		// A missing id prints as the text "null", labelled by its JSON key.
		sb.append("  site_id: ").append(siteId).append("\n");
		sb.append("}\n");
		return sb.toString();
	}
}
