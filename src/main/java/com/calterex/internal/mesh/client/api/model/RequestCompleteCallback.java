package com.calterex.internal.mesh.client.api.model;

/**
 * Told when a request that returns no body has completed: status is 0 (ApiStatusCode.STATUS_OK) on
 * success, otherwise the failing status.
 */
public interface RequestCompleteCallback {

	/**
	 * There is no body here, so status alone decides success; requestId names the request.
	 */
	void onRequestCompleted(int status, int requestId, ErrorResponse error);
}
