/*
 * Holds one site as read back from the service: its ID, name, state and a list of mesh entries,
 * each a SiteInfoObject. Jackson reads and writes it through the annotated getters, which fix the
 * JSON names such as site_id. The setters fill the object, and toString gives a multi-line dump
 * for logs.
 */
package com.calterex.internal.mesh.client.api.model;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.wordnik.swagger.annotations.ApiModel;
import com.wordnik.swagger.annotations.ApiModelProperty;

import java.util.ArrayList;
import java.util.List;

/**
 * Site Info Object returned for Get Site Call.
 * 
 */
@ApiModel(description = "Site Info Object returned for Get Site Call.")
public class SiteInfoResponse {
	private String siteId = null;
	private String name = null;
	/**
	 * Kept as plain text rather than an enum, so any state string the service sends is read
	 * without a mapping error.
	 */
	private String state = null;
	/**
	 * Starts as an empty list, so an object built without a meshes key returns an empty list
	 * rather than null; only setMeshes(null) makes it null.
	 */
	private List<SiteInfoObject> meshes = new ArrayList<SiteInfoObject>();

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

	/**
	 * Site Name
	 **/
	@JsonProperty("name")
	@ApiModelProperty(required = false, value = "Site Name")
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * State of Site: active, inactive or deleted.
	 **/
	@JsonProperty("state")
	@ApiModelProperty(required = false, value = "State of Site: active, inactive or deleted.")
	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	/**
	 * Array of meshes and gateways associated with the site.
	 **/
	@JsonProperty("meshes")
	@ApiModelProperty(required = false, value = "Array of meshes and gateways associated with the site.")
	public List<SiteInfoObject> getMeshes() {
		return meshes;
	}

	public void setMeshes(List<SiteInfoObject> meshes) {
		this.meshes = meshes;
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("class SiteInfoResponse {\n");

		sb.append("  site_id: ").append(siteId).append("\n");
		sb.append("  name: ").append(name).append("\n");
		sb.append("  state: ").append(state).append("\n");
		sb.append("  meshes: ").append(meshes).append("\n");
		sb.append("}\n");
		return sb.toString();
	}
}
