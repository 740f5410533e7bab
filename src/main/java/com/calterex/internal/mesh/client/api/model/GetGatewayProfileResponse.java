/*
 * Holds a gateway's identifier and the base path of its CGI, read from the keys "gw_uuid" and
 * "gw_cgi_basepath". Both are plain strings, so the UUID is neither parsed nor checked.
 */
package com.calterex.internal.mesh.client.api.model;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.wordnik.swagger.annotations.ApiModel;
import com.wordnik.swagger.annotations.ApiModelProperty;

/**
 * Response Object of the gateway profile.
 */
@ApiModel(description = "Response Object of the gateway profile.")
public class GetGatewayProfileResponse {

	private String gwUuid = null;
	/**
	 * Kept exactly as received; joining it with further path parts is up to the caller.
	 */
	private String gwCgiBasepath = null;

	/**
	 * UUID of the gateway
	 **/
	@JsonProperty("gw_uuid")
	@ApiModelProperty(required = false, value = "UUID of the gateway")
	public String getGwUuid() {
		return gwUuid;
	}

	public void setGwUuid(String gwUuid) {
		this.gwUuid = gwUuid;
	}

	/**
	 * Base path of the gateway's CGI
	 **/
	@JsonProperty("gw_cgi_basepath")
	@ApiModelProperty(required = false, value = "Base path of the gateway's CGI")
	public String getGwCgiBasepath() {
		return gwCgiBasepath;
	}

	public void setGwCgiBasepath(String gwCgiBasepath) {
		this.gwCgiBasepath = gwCgiBasepath;
	}

	/**
	 * Each field prints under its JSON key, and null fields print as "null".
	 */
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("class GetGatewayProfileResponse {\n");
		sb.append("  gw_uuid: ").append(gwUuid).append("\n");
		sb.append("  gw_cgi_basepath: ").append(gwCgiBasepath).append("\n");
		sb.append("}\n");
		return sb.toString();
	}
}
