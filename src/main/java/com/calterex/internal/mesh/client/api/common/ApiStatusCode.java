package com.calterex.internal.mesh.client.api.common;

/**
 * Status values handed to request callbacks: HTTP codes are passed through unchanged, while a
 * successful request is reported as 0 rather than 200.
 */
public interface ApiStatusCode {

	//Status codes of server responses
	int STATUS_OK = 0;
	int STATUS_BAD_REQUEST = 400;
	int STATUS_UNAUTHORIZED_REQUEST = 401;
	int STATUS_FORBIDDEN_REQUEST = 403;
	int STATUS_NOT_FOUND = 404;
	int STATUS_REQUEST_TIMEOUT = 408;
	int STATUS_INTERNAL_SERVER_ERROR = 500; // very generic error
	int STATUS_NOT_IMPLEMENTED = 501; // server does not recognize request method
	int STATUS_BAD_GATEWAY = 502; // proxy server communication error
	int STATUS_SERVICE_UNAVAILABLE = 503; // server is temporarily unavailable
	int STATUS_GATEWAY_TIMEOUT = 504;
	int STATUS_HTTP_VERSION_NOT_SUPPORTED = 505; // server does not support or refuses to support the HTTP protocol version
	int STATUS_METHOD_NOT_ALLOWED = 405; // request method is not allowed for the resource
	/**
	 * Negative so it cannot collide with any HTTP status code.
	 */
	int STATUS_INVALID_HOST = -1003; // Use as internal status code to reflect not being able to find an IP address for a host name.
}
