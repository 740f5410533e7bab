package com.calterex.internal.mesh.client.api.model;

/**
 * Receives the reply to a request: status is 0 (ApiStatusCode.STATUS_OK) with the body on success,
 * otherwise the failing status with a null body.
 */
public interface DataReceivedResponseCallback {

	/**
	 * Check status before reading response; on any failure response is null and only error may
	 * carry detail.
	 */
	void onAckReceived(DataReceivedResponse response, int status, int requestId, ErrorResponse error);
}
