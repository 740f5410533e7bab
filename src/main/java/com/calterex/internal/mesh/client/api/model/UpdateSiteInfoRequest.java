/*
 * Forms the body sent to change a site: a new name, a state limited to three values, and the list
 * of SiteInfoObject mesh entries. Jackson maps each getter to its JSON key, so the setters fill
 * the object before it is serialized.
 */
package com.calterex.internal.mesh.client.api.model;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.wordnik.swagger.annotations.ApiModel;
import com.wordnik.swagger.annotations.ApiModelProperty;

import java.util.ArrayList;
import java.util.List;

/**
 * Request Object for updating site information.
 * 
 */
@ApiModel(description = "Request Object for updating site information.")
public class UpdateSiteInfoRequest {
	private String name = null;
	private StateEnum state = null;
	/**
	 * Defaults to an empty list, so serializing without setting meshes sends an empty array rather
	 * than null.
	 */
	private List<SiteInfoObject> meshes = new ArrayList<SiteInfoObject>();

	/**
	 * Name of Site.
	 **/
	@JsonProperty("name")
	@ApiModelProperty(required = false, value = "Name of Site.")
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * State of Site. One of active, inactive or deleted
	 **/
	public enum StateEnum {
		/**
		 * Jackson matches these constants by name, case-sensitive, so the JSON carries exactly
		 * active, inactive or deleted; by default any other string fails to read into this enum.
		 */
		active, inactive, deleted,
	};

	@JsonProperty("state")
	@ApiModelProperty(required = false, value = "State of Site. One of active, inactive or deleted")
	public StateEnum getState() {
		return state;
	}

	public void setState(StateEnum state) {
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
		sb.append("class UpdateSiteInfoRequest {\n");

		sb.append("  name: ").append(name).append("\n");
		sb.append("  state: ").append(state).append("\n");
		sb.append("  meshes: ").append(meshes).append("\n");
		sb.append("}\n");
		return sb.toString();
	}
}
