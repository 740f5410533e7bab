package com.calterex.internal.mesh.client.api.model;

/**
 * Told whether a request was accepted: status is 0 (ApiStatusCode.STATUS_OK) when it was, otherwise
 * the failing status.
 */
public interface RequestSentCallback {

	/**
	 * This reports acceptance only; requestId names the request it concerns.
	 */
	void onRequestSent(int status, int requestId, ErrorResponse error);
}
