/*
 * Holds one page of site query results plus paging figures: the sites on this page, the page
 * number, the page size and the maximum number of records. The two-word names use the snake_case
 * JSON keys "page_size" and "maximum_results".
 */
package com.calterex.internal.mesh.client.api.model;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.wordnik.swagger.annotations.ApiModel;
import com.wordnik.swagger.annotations.ApiModelProperty;

import java.util.ArrayList;
import java.util.List;

/**
 * Response Object of the Get Sites call.
 */
@ApiModel(description = "Response Object of the Get Sites call.")
public class GetSitesResponse {

	/**
	 * Starts as an empty list, so a reply without a "sites" key gives an empty list rather than
	 * null. An explicit JSON null, or setSites(null), still leaves it null.
	 */
	private List<SiteInfoResponse> sites = new ArrayList<SiteInfoResponse>();
	/**
	 * The paging numbers are boxed and stay null when the reply omits them. The class neither
	 * computes them nor checks them against the size of sites.
	 */
	private Integer page = null;
	private Integer pageSize = null;
	private Integer maximumResults = null;

	/**
	 * Sites matching the query
	 **/
	@JsonProperty("sites")
	@ApiModelProperty(required = false, value = "Sites matching the query")
	public List<SiteInfoResponse> getSites() {
		// Returns the stored list, not a copy.
		return sites;
	}

	public void setSites(List<SiteInfoResponse> sites) {
		this.sites = sites;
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
		sb.append("class GetSitesResponse {\n");
		sb.append("  sites: ").append(sites).append("\n");
		sb.append("  page: ").append(page).append("\n");
		sb.append("  page_size: ").append(pageSize).append("\n");
		sb.append("  maximum_results: ").append(maximumResults).append("\n");
		sb.append("}\n");
		return sb.toString();
	}
}
