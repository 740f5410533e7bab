/*
 * Holds one page of tenant query results together with its paging figures, under the JSON keys
 * "tenants", "page", "page_size" and "maximum_results".
 */
package com.calterex.internal.mesh.client.api.model;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.wordnik.swagger.annotations.ApiModel;
import com.wordnik.swagger.annotations.ApiModelProperty;

import java.util.ArrayList;
import java.util.List;

/**
 * Response Object of the Get Tenants call.
 */
@ApiModel(description = "Response Object of the Get Tenants call.")
public class GetTenantsResponse {

	/**
	 * Empty by default, so an absent "tenants" key leaves an empty list that callers can iterate
	 * without a null check. setTenants(null) or an explicit JSON null still makes it null.
	 */
	private List<TenantInfoResponse> tenants = new ArrayList<TenantInfoResponse>();
	/**
	 * These three counts are read as given. None is derived from the others or from the list, and
	 * each is null when not sent.
	 */
	private Integer page = null;
	private Integer pageSize = null;
	private Integer maximumResults = null;

	/**
	 * Tenants matching the query
	 **/
	@JsonProperty("tenants")
	@ApiModelProperty(required = false, value = "Tenants matching the query")
	public List<TenantInfoResponse> getTenants() {
		// Returns the live list, so edits made through it change this response.
		return tenants;
	}

	public void setTenants(List<TenantInfoResponse> tenants) {
		this.tenants = tenants;
	}

	/**
	 * Page number of this result
	 **/
	@JsonProperty("page")
	@ApiModelProperty(required = false, value = "Page number of this result")
	public Integer getPage() {
		return page;
	}

	public void setPage(Integer page) {
		this.page = page;
	}

	/**
	 * Number of records in a page
	 **/
	@JsonProperty("page_size")
	@ApiModelProperty(required = false, value = "Number of records in a page")
	public Integer getPageSize() {
		return pageSize;
	}

	public void setPageSize(Integer pageSize) {
		this.pageSize = pageSize;
	}

	/**
	 * Maximum number of records
	 **/
	@JsonProperty("maximum_results")
	@ApiModelProperty(required = false, value = "Maximum number of records")
	public Integer getMaximumResults() {
		return maximumResults;
	}

	public void setMaximumResults(Integer maximumResults) {
		this.maximumResults = maximumResults;
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("class GetTenantsResponse {\n");
		sb.append("  tenants: ").append(tenants).append("\n");
		sb.append("  page: ").append(page).append("\n");
		sb.append("  page_size: ").append(pageSize).append("\n");
		sb.append("  maximum_results: ").append(maximumResults).append("\n");
		sb.append("}\n");
		return sb.toString();
	}
}
