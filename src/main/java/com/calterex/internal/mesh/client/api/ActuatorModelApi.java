/*
 * Sends actuator-model messages (get types, get value acknowledgement, set value) to one device by
 * POSTing to a tenant/site/mesh/device path on the server URL from Config, through the shared
 * ApiInvoker singleton. Each method returns what invokeAPI returns, and reports the outcome
 * through two callbacks: requestSentCallback for dispatch or failure, and ackCallback for the
 * decoded device reply. A 200 reply carries the result in its body. A 202 carries a ResponseLink
 * that ResponseLinkHandler follows, and the result then reaches ackCallback through a nested
 * callback. Only setValue takes an ack flag, and setting it to false stops the flow at the
 * request-sent report.
 */
package com.calterex.internal.mesh.client.api;

import com.calterex.internal.mesh.client.api.common.Config;
import com.calterex.internal.mesh.client.api.model.ActuatorGetTypesRequest;
import com.calterex.internal.mesh.client.api.model.ActuatorGetValueAckRequest;
import com.calterex.internal.mesh.client.api.model.ActuatorSetValueRequest;
import com.calterex.internal.mesh.client.api.model.ActuatorTypesResponse;
import com.calterex.internal.mesh.client.api.model.ActuatorTypesResponseCallback;
import com.calterex.internal.mesh.client.api.model.ActuatorValueAckResponse;
import com.calterex.internal.mesh.client.api.model.ActuatorValueAckResponseCallback;
import com.calterex.internal.mesh.client.api.model.ErrorResponse;
import com.calterex.internal.mesh.client.api.model.RequestSentCallback;
import com.calterex.internal.mesh.client.api.model.ResponseLink;
import com.calterex.internal.mesh.client.impl.ApiInvoker;
import com.calterex.internal.mesh.client.impl.ResponseLinkHandler;

import java.util.HashMap;
import java.util.Map;

public class ActuatorModelApi {

	/**
	 * Requests the device's actuator types. Every id must be non-null, because toString is called
	 * on each before escaping. The result is the invokeAPI value; the decoded
	 * ActuatorTypesResponse arrives only through ackCallback.
	 */
	public int getTypes(String tenantId, String siteId, String meshId,
			String deviceId, String applicationCode, Integer multiple,
			Integer repeats, ActuatorGetTypesRequest body,
			final RequestSentCallback requestSentCallback,
			final ActuatorTypesResponseCallback ackCallback) throws ApiException {
		ApiInvoker apiInvoker = ApiInvoker.getInstance();
		String cncServerUrl = Config.getCNCServerUrl();
		// Each placeholder is replaced by the matching id after apiInvoker.escapeString, giving a
		// path like
		// /tenants/{tenant}/sites/{site}/meshes/{mesh}/devices/{device}/models/actuator/messages/get_types.
		String path = "/tenants/{tenant_id}/sites/{site_id}/meshes/{mesh_id}/devices/{device_id}/models/actuator/messages/get_types"
				.replaceAll("\\{format\\}", "json").replaceAll(

				"\\{" + "tenant_id" + "\\}", apiInvoker.escapeString(tenantId.toString()))
				.replaceAll("\\{" + "site_id" + "\\}",
						apiInvoker.escapeString(siteId.toString()))
				.replaceAll("\\{" + "mesh_id" + "\\}",
						apiInvoker.escapeString(meshId.toString()))
				.replaceAll("\\{" + "device_id" + "\\}",
						apiInvoker.escapeString(deviceId.toString()));

		// query params
		Map<String, String> queryParams = new HashMap<String, String>();
		Map<String, String> headerParams = new HashMap<String, String>();

		// Optional values are sent only when non-null. Integer.toString never yields "null", so
		// the null test alone decides; for example, multiple = 3 becomes the query entry
		// multiple=3.
		if (multiple != null && !"null".equals(multiple.toString())) {
			queryParams.put("multiple", multiple.toString());
		}
		if (repeats != null && !"null".equals(repeats.toString())) {
			queryParams.put("repeats", repeats.toString());
		}

		// The application code goes out as a header, not in the path or query. A null code is
		// stored in the HashMap as a null value.
		headerParams.put("CsrmeshApplicationCode", applicationCode);
		// Stripping "mediaType=" and the braces leaves application/vnd.csrmesh.vd07r24+json, which
		// serves as both the Accept header here and the content type below.
		headerParams
				.put("Accept",
						"{mediaType=application/vnd.csrmesh.vd07r24+json}"
								.replaceAll("mediaType=", "")
								.replaceAll("\\{", "").replaceAll("\\}", ""));

		String contentType = "{mediaType=application/vnd.csrmesh.vd07r24+json}"
				.replaceAll("mediaType=", "").replaceAll("\\{", "")
				.replaceAll("\\}", "");

		// getTypes never puts an "ack" query entry, so ackSet and ack are both false and the
		// callback's ack-off branch is not taken for this call.
		boolean ackSet = queryParams.get("ack") != null;
		boolean ack = queryParams.get("ack") != null
				&& queryParams.get("ack").equals("true");
		// True only when more than one reply is asked for: multiple = 3 gives true, while 1 or
		// null gives false. The null test runs first, so a null Integer is never unboxed. The
		// value is handed to ResponseLinkHandler.
		Boolean multipleAck = multiple != null && multiple > 1;
		// Set to the request id returned by invokeAPI; if invokeAPI throws, the exception is rethrown.
		Integer result = -1;
		try {
			// Anonymous classes capture only final locals, so the flags are copied into finals
			// before the callback is built.
			final boolean ackSetFinal = ackSet;
			final boolean ackFinal = ack;
			result = apiInvoker.invokeAPI(cncServerUrl, path, "POST",
					queryParams, body, headerParams,
					contentType, new ApiInvoker.ApiResponseCallback() {
						@Override
						public void onResponse(ApiInvoker.ApiResponse response)
								throws ApiException {
							// Any error body is decoded once here and passed to whichever callback
							// fires, including the nested one for a linked reply.
							ErrorResponse errResponse = null;
							if (response.errResponse != null) {
								errResponse = (ErrorResponse) ApiInvoker
										.deserialize(response.errResponse,
												"ErrorResponse",
												ErrorResponse.class);
							}
							// Callbacks receive status 0 to mean success. Any status other than
							// 200 or 202 ends in requestSentCallback with the raw status, and no
							// ack is reported.
							if (response.status == 200
									|| response.status == 202) {
								// Ack explicitly off: report the request as sent and stop, without
								// decoding the body or calling ackCallback.
								if (ackSetFinal && ackFinal == false) {
									if (requestSentCallback != null) {
										requestSentCallback
												.onRequestSent(
														0,
														response.requestID,
														errResponse);
									}
								} else if (response.status == 202) {
									// A 202 means the result is not in this reply. The send is
									// reported first, and then the ResponseLink in the body is
									// followed to fetch the result.
									if (requestSentCallback != null) {
										requestSentCallback
												.onRequestSent(
														0,
														response.requestID,
														errResponse);
									}
									try {
										ResponseLink responseLink = (ResponseLink) ApiInvoker
												.deserialize(response.response,
														"", ResponseLink.class);
										// errResponse is assigned twice, so the nested callback
										// needs this final copy.
										final ErrorResponse errResponseFinal = errResponse;
										// The follow-up reuses the invoker, server URL, content
										// type and header map of the original POST, plus
										// multipleAck and the original request id.
										ResponseLinkHandler
												.getInstance()
												.responseWithApiClient(
														apiInvoker,
														cncServerUrl,
														contentType,
														headerParams,
														multipleAck,
														responseLink,
														response.requestID,
														new ApiInvoker.ApiResponseCallback() {
															@Override
															public void onResponse(
																	ApiInvoker.ApiResponse response)
																	throws ApiException {
																// Only a 200 on the followed link is decoded. Any
																// other status reaches ackCallback with a null
																// response and that status.
																if (response.status == 200) {
																	ActuatorTypesResponse ackResponse;
																	try {
																		ackResponse = (ActuatorTypesResponse) ApiInvoker
																				.deserialize(
																						response.response,
																						"",
																						ActuatorTypesResponse.class);

																		if (ackCallback != null) {
																			ackCallback
																					.onAckReceived(
																							ackResponse,
																							0,
																							response.requestID,
																							errResponseFinal);
																		}
																	} catch (ApiException exception) {
																		// A decode failure propagates unchanged to whoever
																		// invoked this onResponse.
																		throw exception;
																	}
																} else if (ackCallback != null) {
																	ackCallback
																			.onAckReceived(
																					null,
																					response.status,
																					response.requestID,
																					errResponseFinal);
																}

															}
														});
									} catch (ApiException exception) {
										throw exception;
									}
								} else if (response.status == 200) {
									// Plain 200: the body already holds the ActuatorTypesResponse,
									// so ackCallback fires directly and requestSentCallback is not
									// called.
									ActuatorTypesResponse actuatorTypesResponse;
									try {

										actuatorTypesResponse = (ActuatorTypesResponse) ApiInvoker
												.deserialize(response.response,
														"",
														ActuatorTypesResponse.class);
										if (ackCallback != null) {
											ackCallback
													.onAckReceived(
															actuatorTypesResponse,
															0,
															response.requestID,
															errResponse);
										}
									} catch (ApiException exception) {
										throw exception;
									}
								}
							} else if (requestSentCallback != null) {
								// A failed request is reported only here; if requestSentCallback
								// is null, nothing learns of it.
								requestSentCallback.onRequestSent(
										response.status, response.requestID,
										errResponse);
							}
						}
					});

		} catch (ApiException exception) {
			throw exception;
		}
		// The value returned comes from invokeAPI, not from the device. Device replies come only
		// through the callbacks.
		return result;
	}

	/**
	 * Asks the device for its current actuator value. The flow matches getTypes, but decoded
	 * replies are ActuatorValueAckResponse objects delivered to an
	 * ActuatorValueAckResponseCallback.
	 */
	public int getValueAck(String tenantId, String siteId, String meshId,
			String deviceId, String applicationCode, Integer multiple,
			Integer repeats, ActuatorGetValueAckRequest body,
			final RequestSentCallback requestSentCallback,
			final ActuatorValueAckResponseCallback ackCallback)
			throws ApiException {

		ApiInvoker apiInvoker = ApiInvoker.getInstance();
		String cncServerUrl = Config.getCNCServerUrl();
		// Same path scheme as getTypes, ending in get_value_ack. A null id throws
		// NullPointerException from toString before any request is made.
		String path = "/tenants/{tenant_id}/sites/{site_id}/meshes/{mesh_id}/devices/{device_id}/models/actuator/messages/get_value_ack"
				.replaceAll("\\{format\\}", "json").replaceAll(

				"\\{" + "tenant_id" + "\\}", apiInvoker.escapeString(tenantId.toString()))
				.replaceAll("\\{" + "site_id" + "\\}",
						apiInvoker.escapeString(siteId.toString()))
				.replaceAll("\\{" + "mesh_id" + "\\}",
						apiInvoker.escapeString(meshId.toString()))
				.replaceAll("\\{" + "device_id" + "\\}",
						apiInvoker.escapeString(deviceId.toString()));

		// query params
		Map<String, String> queryParams = new HashMap<String, String>();
		Map<String, String> headerParams = new HashMap<String, String>();

		if (multiple != null && !"null".equals(multiple.toString())) {
			queryParams.put("multiple", multiple.toString());
		}
		if (repeats != null && !"null".equals(repeats.toString())) {
			queryParams.put("repeats", repeats.toString());
		}

		headerParams.put("CsrmeshApplicationCode", applicationCode);
		headerParams
				.put("Accept",
						"{mediaType=application/vnd.csrmesh.vd07r24+json}"
								.replaceAll("mediaType=", "")
								.replaceAll("\\{", "").replaceAll("\\}", ""));

		String contentType = "{mediaType=application/vnd.csrmesh.vd07r24+json}"
				.replaceAll("mediaType=", "").replaceAll("\\{", "")
				.replaceAll("\\}", "");

		// This call has no "ack" parameter either, so both flags are false and every 200 or 202
		// reply goes down the decode path.
		boolean ackSet = queryParams.get("ack") != null;
		boolean ack = queryParams.get("ack") != null
				&& queryParams.get("ack").equals("true");
		Boolean multipleAck = multiple != null && multiple > 1;

		// Stays -1 only until invokeAPI returns; an exception from invokeAPI leaves the method
		// without returning anything.
		Integer result = -1;
		try {
			final boolean ackSetFinal = ackSet;
			final boolean ackFinal = ack;
			result = apiInvoker.invokeAPI(cncServerUrl, path, "POST",
					queryParams, body, headerParams,
					contentType, new ApiInvoker.ApiResponseCallback() {
						@Override
						public void onResponse(ApiInvoker.ApiResponse response)
								throws ApiException {
							ErrorResponse errResponse = null;
							if (response.errResponse != null) {
								errResponse = (ErrorResponse) ApiInvoker
										.deserialize(response.errResponse,
												"ErrorResponse",
												ErrorResponse.class);
							}
							if (response.status == 200
									|| response.status == 202) {
								if (ackSetFinal && ackFinal == false) {
									if (requestSentCallback != null) {
										requestSentCallback
												.onRequestSent(
														0,
														response.requestID,
														errResponse);
									}
								} else if (response.status == 202) {
									// The caller gets the request id through requestSentCallback
									// before the linked value is fetched.
									if (requestSentCallback != null) {
										requestSentCallback
												.onRequestSent(
														0,
														response.requestID,
														errResponse);
									}
									try {
										ResponseLink responseLink = (ResponseLink) ApiInvoker
												.deserialize(response.response,
														"", ResponseLink.class);
										// Final copy so the nested callback can pass the original
										// error body along.
										final ErrorResponse errResponseFinal = errResponse;
										ResponseLinkHandler
												.getInstance()
												.responseWithApiClient(
														apiInvoker,
														cncServerUrl,
														contentType,
														headerParams,
														multipleAck,
														responseLink,
														response.requestID,
														new ApiInvoker.ApiResponseCallback() {
															@Override
															public void onResponse(
																	ApiInvoker.ApiResponse response)
																	throws ApiException {
																// A linked reply with status 200 becomes the value
																// acknowledgement; any other status gives
																// ackCallback null plus that status.
																if (response.status == 200) {
																	ActuatorValueAckResponse ackResponse;
																	try {
																		ackResponse = (ActuatorValueAckResponse) ApiInvoker
																				.deserialize(
																						response.response,
																						"",
																						ActuatorValueAckResponse.class);

																		if (ackCallback != null) {
																			ackCallback
																					.onAckReceived(
																							ackResponse,
																							0,
																							response.requestID,
																							errResponseFinal);
																		}
																	} catch (ApiException exception) {
																		throw exception;
																	}
																} else if (ackCallback != null) {
																	ackCallback
																			.onAckReceived(
																					null,
																					response.status,
																					response.requestID,
																					errResponseFinal);
																}

															}
														});
									} catch (ApiException exception) {
										throw exception;
									}
								} else if (response.status == 200) {
									// A direct 200 reply is decoded as ActuatorValueAckResponse. A
									// body that fails to decode throws ApiException out of
									// onResponse.
									ActuatorValueAckResponse actuatorGetValueAckResponse;
									try {
										actuatorGetValueAckResponse = (ActuatorValueAckResponse) ApiInvoker
												.deserialize(
														response.response, "",
														ActuatorValueAckResponse.class);
										if (ackCallback != null) {
											ackCallback
													.onAckReceived(
															actuatorGetValueAckResponse,
															0,
															response.requestID,
															errResponse);
										}
									} catch (ApiException exception) {
										throw exception;
									}
								}
							} else if (requestSentCallback != null) {
								// Non-success statuses pass through unchanged with the request id
								// and any decoded error body.
								requestSentCallback.onRequestSent(
										response.status, response.requestID,
										errResponse);
							}
						}
					});

		} catch (ApiException exception) {
			throw exception;
		}
		return result;
	}

	/**
	 * Sets the actuator value. Unlike the other two methods it takes an ack flag, which decides
	 * whether a value acknowledgement is reported.
	 */
	public int setValue(String tenantId, String siteId, String meshId,
			String deviceId, String applicationCode, Integer multiple,
			Integer repeats, Boolean ack, ActuatorSetValueRequest body,
			final RequestSentCallback requestSentCallback,
			final ActuatorValueAckResponseCallback ackCallback)
			throws ApiException {
		ApiInvoker apiInvoker = ApiInvoker.getInstance();
		String cncServerUrl = Config.getCNCServerUrl();
		String path = "/tenants/{tenant_id}/sites/{site_id}/meshes/{mesh_id}/devices/{device_id}/models/actuator/messages/set_value"
				.replaceAll("\\{format\\}", "json").replaceAll(

				"\\{" + "tenant_id" + "\\}", apiInvoker.escapeString(tenantId.toString()))
				.replaceAll("\\{" + "site_id" + "\\}",
						apiInvoker.escapeString(siteId.toString()))
				.replaceAll("\\{" + "mesh_id" + "\\}",
						apiInvoker.escapeString(meshId.toString()))
				.replaceAll("\\{" + "device_id" + "\\}",
						apiInvoker.escapeString(deviceId.toString()));

		// query params
		Map<String, String> queryParams = new HashMap<String, String>();
		Map<String, String> headerParams = new HashMap<String, String>();

		if (multiple != null && !"null".equals(multiple.toString())) {
			queryParams.put("multiple", multiple.toString());
		}
		if (repeats != null && !"null".equals(repeats.toString())) {
			queryParams.put("repeats", repeats.toString());
		}
		// ack is the one optional value that changes the callback flow: Boolean.TRUE sends
		// ack=true, Boolean.FALSE sends ack=false, and null omits it.
		if (ack != null && !"null".equals(ack.toString())) {
			queryParams.put("ack", ack.toString());
		}

		headerParams.put("CsrmeshApplicationCode", applicationCode);
		headerParams
				.put("Accept",
						"{mediaType=application/vnd.csrmesh.vd07r24+json}"
								.replaceAll("mediaType=", "")
								.replaceAll("\\{", "").replaceAll("\\}", ""));

		String contentType = "{mediaType=application/vnd.csrmesh.vd07r24+json}"
				.replaceAll("mediaType=", "").replaceAll("\\{", "")
				.replaceAll("\\}", "");

		// Worked cases: ack = null gives ackSet false; ack = false gives ackSet true and ackF
		// false; ack = true makes both true. Only the middle case skips ackCallback.
		boolean ackSet = queryParams.get("ack") != null;
		boolean ackF = queryParams.get("ack") != null
				&& queryParams.get("ack").equals("true");
		Boolean multipleAck = multiple != null && multiple > 1;
		Integer result = -1;
		try {
			final boolean ackSetFinal = ackSet;
			final boolean ackFinal = ackF;
			result = apiInvoker.invokeAPI(cncServerUrl, path, "POST",
					queryParams, body, headerParams,
					contentType, new ApiInvoker.ApiResponseCallback() {
						@Override
						public void onResponse(ApiInvoker.ApiResponse response)
								throws ApiException {
							ErrorResponse errResponse = null;
							if (response.errResponse != null) {
								errResponse = (ErrorResponse) ApiInvoker
										.deserialize(response.errResponse,
												"ErrorResponse",
												ErrorResponse.class);
							}
							if (response.status == 200
									|| response.status == 202) {
								// With ack = false, a 200 or 202 only triggers requestSentCallback
								// with status 0, and no ResponseLink is followed.
								if (ackSetFinal && ackFinal == false) {
									if (requestSentCallback != null) {
										requestSentCallback
												.onRequestSent(
														0,
														response.requestID,
														errResponse);
									}
								} else if (response.status == 202) {
									if (requestSentCallback != null) {
										requestSentCallback
												.onRequestSent(
														0,
														response.requestID,
														errResponse);
									}
									try {
										ResponseLink responseLink = (ResponseLink) ApiInvoker
												.deserialize(response.response,
														"", ResponseLink.class);
										final ErrorResponse errResponseFinal = errResponse;
										// With ack true or null, a 202 hands the link to
										// ResponseLinkHandler together with the original headers
										// and request id.
										ResponseLinkHandler
												.getInstance()
												.responseWithApiClient(
														apiInvoker,
														cncServerUrl,
														contentType,
														headerParams,
														multipleAck,
														responseLink,
														response.requestID,
														new ApiInvoker.ApiResponseCallback() {
															@Override
															public void onResponse(
																	ApiInvoker.ApiResponse response)
																	throws ApiException {
																// Only a 200 from the linked fetch carries the
																// acknowledged value.
																if (response.status == 200) {
																	ActuatorValueAckResponse ackResponse;
																	try {
																		ackResponse = (ActuatorValueAckResponse) ApiInvoker
																				.deserialize(
																						response.response,
																						"",
																						ActuatorValueAckResponse.class);

																		if (ackCallback != null) {
																			ackCallback
																					.onAckReceived(
																							ackResponse,
																							0,
																							response.requestID,
																							errResponseFinal);
																		}
																	} catch (ApiException exception) {
																		throw exception;
																	}
																} else if (ackCallback != null) {
																	ackCallback
																			.onAckReceived(
																					null,
																					response.status,
																					response.requestID,
																					errResponseFinal);
																}

															}
														});
									} catch (ApiException exception) {
										throw exception;
									}
								} else if (response.status == 200) {
									// Direct 200 with ack true or omitted: the reply body is the
									// acknowledged value.
									ActuatorValueAckResponse actuatorSetValueAckResponse;
									try {
										actuatorSetValueAckResponse = (ActuatorValueAckResponse) ApiInvoker
												.deserialize(
														response.response, "",
														ActuatorValueAckResponse.class);
										if (ackCallback != null) {
											ackCallback
													.onAckReceived(
															actuatorSetValueAckResponse,
															0,
															response.requestID,
															errResponse);
										}
									} catch (ApiException exception) {
										throw exception;
									}
								}
							} else if (requestSentCallback != null) {
								// Any status other than 200 or 202 is reported here whatever ack
								// was set to.
								requestSentCallback.onRequestSent(
										response.status, response.requestID,
										errResponse);
							}
						}
					});

		} catch (ApiException exception) {
			throw exception;
		}
		// Returns the invokeAPI value; the acknowledgement, if any, arrives separately.
		return result;
	}

}
