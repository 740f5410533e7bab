/*
 * Represents one hypermedia link: a relation name, the HTTP method to use and the target URI in
 * href.
 */
package com.calterex.internal.mesh.client.api.model;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.wordnik.swagger.annotations.ApiModel;
import com.wordnik.swagger.annotations.ApiModelProperty;

@ApiModel(description = "Hateoas Link Object.")
public class Link {

	/**
	 * Limits method to five HTTP verbs; with default Jackson settings a JSON method outside GET,
	 * POST, PUT, PATCH or DELETE fails to deserialise.
	 */
	public enum MethodEnum {
		GET, POST, PUT, PATCH, DELETE,
	}

	private String rel = null;
	private MethodEnum method = null;
	/**
	 * Kept as a plain String, so the URI is neither parsed nor validated here.
	 */
	private String href = null;

	/**
	 * Relation to the resource.
	 * 
	 **/
	@JsonProperty("rel")
	@ApiModelProperty(required = false, value = "Relation to the resource.")
	public String getRel() {
		return rel;
	}

	public void setRel(String rel) {
		this.rel = rel;
	}

	/**
	 * HTTP Method
	 * 
	 **/
	@JsonProperty("method")
	@ApiModelProperty(required = false, value = "HTTP Method")
	public MethodEnum getMethod() {
		return method;
	}

	public void setMethod(MethodEnum method) {
		this.method = method;
	}

	/**
	 * Actual URI String.
	 * 
	 **/
	@JsonProperty("href")
	@ApiModelProperty(required = false, value = "Actual URI String.")
	public String getHref() {
		return href;
	}

	public void setHref(String href) {
		this.href = href;
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();

		sb.append("class Link {\n");

		sb.append("  rel: ").append(rel).append("\n");
		sb.append("  method: ").append(method).append("\n");
		sb.append("  href: ").append(href).append("\n");
		sb.append("}\n");
		return sb.toString();
	}
}
