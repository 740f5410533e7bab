/*
 * Describes a site to create: an optional name, a state from a fixed set, and a list of mesh
 * entries, all under lower-case JSON keys.
 */
package com.calterex.internal.mesh.client.api.model;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.wordnik.swagger.annotations.ApiModel;
import com.wordnik.swagger.annotations.ApiModelProperty;

import java.util.ArrayList;
import java.util.List;

/**
 * Request Object for creating a site.
 */
@ApiModel(description = "Request Object for creating a site.")
public class CreateSiteRequest {

	/**
	 * Under Jackson's default enum handling, JSON values must match these lower-case names
	 * exactly. This enum is a separate type from CreateTenantRequest.StateEnum.
	 */
	public enum StateEnum {
		active, inactive, deleted,
	}

	private String name = null;
	private StateEnum state = null;
	/**
	 * Starts empty, not null, so entries can be added through getMeshes at once; setMeshes can
	 * still replace it with null.
	 */
	private List<SiteInfoObject> meshes = new ArrayList<SiteInfoObject>();

	/**
	 * Name of Site
	 **/
	@JsonProperty("name")
	@ApiModelProperty(required = false, value = "Name of Site")
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * State of Site.
	 **/
	@JsonProperty("state")
	@ApiModelProperty(required = false, value = "State of Site.")
	public StateEnum getState() {
		return state;
	}

	public void setState(StateEnum state) {
		this.state = state;
	}

	/**
	 * Meshes of the site
	 **/
	@JsonProperty("meshes")
	@ApiModelProperty(required = false, value = "Meshes of the site")
	public List<SiteInfoObject> getMeshes() {
		// Returns the stored list itself, so changes made through it change this request.
		return meshes;
	}

	public void setMeshes(List<SiteInfoObject> meshes) {
		this.meshes = meshes;
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("class CreateSiteRequest {\n");
		sb.append("  name: ").append(name).append("\n");
		sb.append("  state: ").append(state).append("\n");
		sb.append("  meshes: ").append(meshes).append("\n");
		sb.append("}\n");
		return sb.toString();
	}
}
