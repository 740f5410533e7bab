/*
 * Wraps the config-model message endpoints of a mesh REST service. Each public method builds a
 * tenant/site/mesh/device path, collects query parameters and headers, and hands the request to
 * the shared ApiInvoker singleton along with an anonymous ApiResponseCallback. The server URL is
 * read from Config.getCNCServerUrl() on every call, so each request uses whatever value it holds
 * at that moment. When a response arrives, a status other than 200 or 202 goes to
 * RequestSentCallback with that status, a 200 goes to the typed ack callback, and a 202 is
 * reported as sent and then resolved by following a ResponseLink through ResponseLinkHandler.
 * lastSequenceNumber and resetDevice take no ack callback and stop after the request-sent report.
 */
package com.calterex.internal.mesh.client.api;

import com.calterex.internal.mesh.client.api.common.Config;
import com.calterex.internal.mesh.client.api.model.ConfigDeviceIdentifierResponse;
import com.calterex.internal.mesh.client.api.model.ConfigDeviceIdentifierResponseCallback;
import com.calterex.internal.mesh.client.api.model.ConfigGetInfoRequest;
import com.calterex.internal.mesh.client.api.model.ConfigInfoResponse;
import com.calterex.internal.mesh.client.api.model.ConfigInfoResponseCallback;
import com.calterex.internal.mesh.client.api.model.ConfigLastSequenceNumberRequest;
import com.calterex.internal.mesh.client.api.model.ConfigParametersResponse;
import com.calterex.internal.mesh.client.api.model.ConfigParametersResponseCallback;
import com.calterex.internal.mesh.client.api.model.ConfigSetDeviceIdentifierRequest;
import com.calterex.internal.mesh.client.api.model.ConfigSetParametersRequest;
import com.calterex.internal.mesh.client.api.model.ErrorResponse;
import com.calterex.internal.mesh.client.api.model.RequestSentCallback;
import com.calterex.internal.mesh.client.api.model.ResponseLink;
import com.calterex.internal.mesh.client.impl.ApiInvoker;
import com.calterex.internal.mesh.client.impl.ResponseLinkHandler;

import java.util.HashMap;
import java.util.Map;

/**
 * Declares no fields. All per-request data lives in locals of each method and in the anonymous
 * callbacks that capture them, so calls on one instance share only the ApiInvoker and
 * ResponseLinkHandler singletons.
 */
public class ConfigModelApi {

    /**
     * Sends a discover_device GET for one device. A 200 result is turned into a
     * ConfigDeviceIdentifierResponse and passed to ackCallback. A 202 result first reports the
     * request as sent, then follows the returned ResponseLink to fetch the acknowledgement later.
     * The returned int is the request id from invokeAPI.
     */
    public int discoverDevice(String tenantId, String siteId, String meshId, String deviceId, String csrmeshApplicationCode, final Integer multiple, Integer repeats, RequestSentCallback requestSentCallback, final ConfigDeviceIdentifierResponseCallback ackCallback) throws ApiException {
        // Fetched on each call instead of being kept in a field. The same instance is captured by
        // the response callback and handed to ResponseLinkHandler, so the 202 follow-up goes
        // through the same invoker.
        ApiInvoker apiInvoker = ApiInvoker.getInstance();

        // create path and map variables
        String cncUrl = Config.getCNCServerUrl();
        // Each {name} placeholder is matched by a regex, which is why the braces are escaped in
        // the pattern. tenantId, siteId, meshId and deviceId must be non-null: toString() is
        // called on each of them, and a null throws NullPointerException before any request is
        // made.
        String path = "/tenants/{tenant_id}/sites/{site_id}/meshes/{mesh_id}/devices/{device_id}/models/config/messages/discover_device".replaceAll("\\{format\\}","json");
        path = path.replaceAll("\\{" + "tenant_id" + "\\}", apiInvoker.escapeString(tenantId.toString()));
        path = path.replaceAll("\\{" + "site_id" + "\\}", apiInvoker.escapeString(siteId.toString()));
        path = path.replaceAll("\\{" + "mesh_id" + "\\}", apiInvoker.escapeString(meshId.toString()));
        path = path.replaceAll("\\{" + "device_id" + "\\}", apiInvoker.escapeString(deviceId.toString()));

        // query params
        Map<String, String> queryParams = new HashMap<String, String>();
        // Both maps are created fresh for each call. headerParams is passed again to
        // ResponseLinkHandler when a 202 has to be resolved, so the follow-up carries the same
        // application code and Accept header.
        Map<String, String> headerParams = new HashMap<String, String>();


        // multiple is only added to the query when the caller supplies it. A null leaves the
        // parameter out entirely rather than sending an empty value.
        if(multiple != null && !"null".equals(multiple.toString())) {
	        queryParams.put("multiple", multiple.toString());
        }

        // Same rule for repeats: for example, repeats=3 adds repeats=3 to the query, and null adds
        // nothing.
        if(repeats != null && !"null".equals(repeats.toString())) {
	        queryParams.put("repeats", repeats.toString());
        }


        // The application code is stored as given, including a null, because HashMap accepts null
        // values. How such a header is finally sent is up to ApiInvoker.
        headerParams.put("CsrmeshApplicationCode", csrmeshApplicationCode);
        // The value is derived by removing "mediaType=" and then both braces from the template.
        // "{mediaType=application/vnd.csrmesh.vd07r24+json}" becomes
        // "application/vnd.csrmesh.vd07r24+json".
        headerParams.put("Accept", "{mediaType=application/vnd.csrmesh.vd07r24+json}".replaceAll("mediaType=", "").replaceAll("\\{","").replaceAll("\\}",""));

        // Both flags read an "ack" entry from queryParams. They only change the branch taken below
        // when such an entry is present and its value is not "true".
        final boolean ackRequired = queryParams.get("ack") != null && queryParams.get("ack").equals("true");
        final boolean ackParamRequired = queryParams.get("ack") != null;
        // Tells ResponseLinkHandler whether more than one answer is expected. For example,
        // multiple=3 gives true, while multiple=1 or null gives false.
        final Boolean isMultiple = ((multiple != null) && (multiple > 1));

        // Buffer variable for capturing result
        Integer ret = -1;
        // An ApiException raised while sending reaches the caller unchanged, and in that case no
        // value is returned.
        try {
            // GET with no body and an empty content type. The callback below chooses which of the
            // caller's two callbacks fires, and with what code, from the status of the response.
            ret = apiInvoker.invokeAPI(cncUrl, path, "GET", queryParams, null, headerParams, "", new ApiInvoker.ApiResponseCallback(){
                @Override
                public void onResponse(ApiInvoker.ApiResponse response) throws ApiException {

                    // The error body is parsed whenever one is present, even on a 200 or 202. The
                    // resulting ErrorResponse, or null, is passed along with every callback made
                    // for this response.
                    ErrorResponse errorModel = null;
                    if(response.errResponse != null) {
                        errorModel  = (ErrorResponse) ApiInvoker.deserialize(response.errResponse, "ErrorResponse", ErrorResponse.class);
                    }
                    // Only 200 and 202 count as accepted. Any other status drops to the else
                    // branch and is reported with its raw value.
                    if (response.status == 200 || response.status == 202) {

                        // With an "ack" entry that is not "true", the request is only reported as
                        // sent, with code 0. No ack is parsed or fetched in that case, even for a
                        // 202.
                        if (ackParamRequired && !ackRequired) {
                            if (requestSentCallback != null) {
                                requestSentCallback.onRequestSent(0, response.requestID, errorModel);
                            }
                        } else if (response.status == 202) {

                        	// For a 202 the caller first learns that the request went out, with
                        	// code 0 meaning success, and only afterwards receives the
                        	// acknowledgement.
                        	if (requestSentCallback != null) {
                                requestSentCallback.onRequestSent(0, response.requestID, errorModel);
                            }
                        	
	                        try {
                                    // errorModel is assigned twice above, so it is not effectively
                                    // final and the inner anonymous class cannot capture it. This
                                    // final copy carries it into the follow-up callback.
                                    final ErrorResponse errModel = errorModel;
	                            // The 202 body is read as a ResponseLink, which
	                            // ResponseLinkHandler uses to fetch the actual result. If
	                            // deserialize throws ApiException here, it leaves onResponse and
	                            // no follow-up is started.
	                            ResponseLink responseLinkObj = (ResponseLink) ApiInvoker.deserialize(response.response, "", ResponseLink.class);
	                            // The follow-up reuses the same invoker, server URL and headers.
	                            // Its content type is empty, as for this GET. isMultiple and the
	                            // original requestID are handed to the handler along with the
	                            // link.
	                            ResponseLinkHandler.getInstance().responseWithApiClient(apiInvoker, cncUrl, "", headerParams, isMultiple, responseLinkObj, response.requestID, new ApiInvoker.ApiResponseCallback() {

	                                @Override
	                                public void onResponse(ApiInvoker.ApiResponse response) throws ApiException {
	                                    // Only a 200 on the follow-up produces a typed result. Any
	                                    // other status calls ackCallback with a null response and
	                                    // that status as the code, so callers must check the code
	                                    // before using the response.
	                                    if (response.status == 200) {
	                                        try {
	                                            ConfigDeviceIdentifierResponse ret = (ConfigDeviceIdentifierResponse) ApiInvoker.deserialize(response.response, "", ConfigDeviceIdentifierResponse.class);
                                                    if (ackCallback != null) {
                                                        ackCallback.onAckReceived(ret, 0, response.requestID, errModel);
                                                    }
	                                        }
	                                        catch (ApiException e) {
                                                    throw e;
	                                        }
	                                    } else {
                                                if (ackCallback != null) {
                                                    ackCallback.onAckReceived(null, response.status, response.requestID, errModel);
                                                }
	                                    }
	                                }

	                            });
	                        }
	                        catch (ApiException e) {
                                    throw e;
	                        }

                        } else if (response.status == 200) {
                            try {
                                // A direct 200 carries the device identifier in its own body, so
                                // ackCallback fires at once. requestSentCallback is not called on
                                // this path.
                                ConfigDeviceIdentifierResponse ret = (ConfigDeviceIdentifierResponse) ApiInvoker.deserialize(response.response, "", ConfigDeviceIdentifierResponse.class);
                                if (ackCallback != null) {
                                    ackCallback.onAckReceived(ret, 0, response.requestID, errorModel);
                                }
                            }
                            catch (ApiException e) {
                                throw e;
                            }

                        }

                    }
                    else {
                        // On failure the HTTP status replaces 0 as the code. For example, a 400 is
                        // reported as onRequestSent(400, requestID, errorModel), with the parsed
                        // error body if there was one.
                        if (requestSentCallback != null) {
                            requestSentCallback.onRequestSent(response.status, response.requestID, errorModel);
                        }
                    }
                }

            });
        } catch (ApiException ex) {
            throw ex;
        }

        
        
        // Returns the id that invokeAPI produced for this request. The callbacks report
        // response.requestID taken from each response.
        return ret;

    }

    /**
     * Posts a ConfigGetInfoRequest to get_info and resolves the answer into ConfigInfoResponse,
     * using the same 200/202/failure routing as discoverDevice. Unlike the GET calls, it sends a
     * JSON content type and passes that content type on to the follow-up that resolves a 202.
     */
    public int getInfo(String tenantId, String siteId, String meshId, String deviceId, String csrmeshApplicationCode, final Integer multiple, Integer repeats, ConfigGetInfoRequest body, RequestSentCallback requestSentCallback, final ConfigInfoResponseCallback ackCallback) throws ApiException {
        ApiInvoker apiInvoker = ApiInvoker.getInstance();

        // create path and map variables
        String cncUrl = Config.getCNCServerUrl();
        // Same placeholder substitution as the other calls, ending in get_info. Any null id fails
        // with NullPointerException before anything is sent.
        String path = "/tenants/{tenant_id}/sites/{site_id}/meshes/{mesh_id}/devices/{device_id}/models/config/messages/get_info".replaceAll("\\{format\\}","json");
        path = path.replaceAll("\\{" + "tenant_id" + "\\}", apiInvoker.escapeString(tenantId.toString()));
        path = path.replaceAll("\\{" + "site_id" + "\\}", apiInvoker.escapeString(siteId.toString()));
        path = path.replaceAll("\\{" + "mesh_id" + "\\}", apiInvoker.escapeString(meshId.toString()));
        path = path.replaceAll("\\{" + "device_id" + "\\}", apiInvoker.escapeString(deviceId.toString()));

        // query params
        Map<String, String> queryParams = new HashMap<String, String>();
        Map<String, String> headerParams = new HashMap<String, String>();


        // Optional, like repeats below: a null multiple is simply omitted from the query string.
        if(multiple != null && !"null".equals(multiple.toString())) {
	        queryParams.put("multiple", multiple.toString());
        }

        if(repeats != null && !"null".equals(repeats.toString())) {
	        queryParams.put("repeats", repeats.toString());
        }


        headerParams.put("CsrmeshApplicationCode", csrmeshApplicationCode);
        headerParams.put("Accept", "{mediaType=application/vnd.csrmesh.vd07r24+json}".replaceAll("mediaType=", "").replaceAll("\\{","").replaceAll("\\}",""));
        // Built the same way as the Accept value, giving "application/vnd.csrmesh.vd07r24+json",
        // because this POST sends a body.
        String contentType = "{mediaType=application/vnd.csrmesh.vd07r24+json}".replaceAll("mediaType=", "").replaceAll("\\{","").replaceAll("\\}","");

        final boolean ackRequired = queryParams.get("ack") != null && queryParams.get("ack").equals("true");
        final boolean ackParamRequired = queryParams.get("ack") != null;
        // For example, multiple=2 gives true and multiple=0 gives false. Only values above 1 mark
        // the request as multiple.
        final Boolean isMultiple = ((multiple != null) && (multiple > 1));

        // Buffer variable for capturing result
        Integer ret = -1;
        try {
            // POST carrying body with the JSON content type. The response routing that follows
            // mirrors discoverDevice but parses ConfigInfoResponse.
            ret = apiInvoker.invokeAPI(cncUrl, path, "POST", queryParams, body, headerParams, contentType, new ApiInvoker.ApiResponseCallback(){
                @Override
                public void onResponse(ApiInvoker.ApiResponse response) throws ApiException {

                    ErrorResponse errorModel = null;
                    if(response.errResponse != null) {
                        // Parsed before the status check so the error details reach whichever
                        // callback ends up firing, including on success.
                        errorModel  = (ErrorResponse) ApiInvoker.deserialize(response.errResponse, "ErrorResponse", ErrorResponse.class);
                    }
                    if (response.status == 200 || response.status == 202) {

                        // An "ack" entry other than "true" stops the call at the request-sent
                        // report, whether the status was 200 or 202.
                        if (ackParamRequired && !ackRequired) {
                            if (requestSentCallback != null) {
                                requestSentCallback.onRequestSent(0, response.requestID, errorModel);
                            }
                        } else if (response.status == 202) {

                        	if (requestSentCallback != null) {
                                requestSentCallback.onRequestSent(0, response.requestID, errorModel);
                            }
                        	
	                        try {
                                    // Final copy of errorModel, needed for capture by the
                                    // anonymous follow-up callback because errorModel itself was
                                    // reassigned.
                                    final ErrorResponse errModel = errorModel;
	                            ResponseLink responseLinkObj = (ResponseLink) ApiInvoker.deserialize(response.response, "", ResponseLink.class);
	                            // Unlike discoverDevice, the follow-up receives the JSON media
	                            // type as its content type rather than an empty string.
	                            ResponseLinkHandler.getInstance().responseWithApiClient(apiInvoker, cncUrl, "{mediaType=application/vnd.csrmesh.vd07r24+json}".replaceAll("mediaType=", "").replaceAll("\\{","").replaceAll("\\}",""), headerParams, isMultiple, responseLinkObj, response.requestID, new ApiInvoker.ApiResponseCallback() {

	                                @Override
	                                public void onResponse(ApiInvoker.ApiResponse response) throws ApiException {
	                                    // A follow-up 200 is parsed into ConfigInfoResponse. A
	                                    // follow-up 404, for example, becomes ackCallback(null,
	                                    // 404, requestID, errModel).
	                                    if (response.status == 200) {
	                                        try {
	                                            ConfigInfoResponse ret = (ConfigInfoResponse) ApiInvoker.deserialize(response.response, "", ConfigInfoResponse.class);
                                                    if (ackCallback != null) {
                                                        ackCallback.onAckReceived(ret, 0, response.requestID, errModel);
                                                    }

	                                        }
	                                        catch (ApiException e) {
                                                    throw e;
	                                        }
	                                    } else {
                                                if (ackCallback != null) {
                                                    ackCallback.onAckReceived(null, response.status, response.requestID, errModel);
                                                }
	                                    }
	                                }

	                            });
	                        }
	                        catch (ApiException e) {
                                    throw e;
	                        }

                        } else if (response.status == 200) {
                            try {
                                // A direct 200 already contains the info, so no ResponseLink is
                                // followed and only ackCallback is invoked, with code 0.
                                ConfigInfoResponse ret = (ConfigInfoResponse) ApiInvoker.deserialize(response.response, "", ConfigInfoResponse.class);
                                if (ackCallback != null) {
                                    ackCallback.onAckReceived(ret, 0, response.requestID, errorModel);
                                }
                            }
                            catch (ApiException e) {
                                throw e;
                            }

                        }

                    }
                    else {
                        // Any status other than 200 or 202 is passed through as the code, and
                        // ackCallback is not called.
                        if (requestSentCallback != null) {
                            requestSentCallback.onRequestSent(response.status, response.requestID, errorModel);
                        }
                    }
                }

            });
        } catch (ApiException ex) {
            throw ex;
        }

        
        
        // The value produced by invokeAPI; the outcome itself arrives only through the callbacks.
        return ret;

    }

    /**
     * GET to get_parameters that resolves into ConfigParametersResponse. It sends no body and uses
     * an empty content type both for the request and for any 202 follow-up. Otherwise its status
     * routing matches discoverDevice.
     */
    public int getParameters(String tenantId, String siteId, String meshId, String deviceId, String csrmeshApplicationCode, final Integer multiple, Integer repeats, RequestSentCallback requestSentCallback, final ConfigParametersResponseCallback ackCallback) throws ApiException {
        ApiInvoker apiInvoker = ApiInvoker.getInstance();

        // create path and map variables
        String cncUrl = Config.getCNCServerUrl();
        // Path ends in get_parameters. The four ids are substituted the same way and must be
        // non-null.
        String path = "/tenants/{tenant_id}/sites/{site_id}/meshes/{mesh_id}/devices/{device_id}/models/config/messages/get_parameters".replaceAll("\\{format\\}","json");
        path = path.replaceAll("\\{" + "tenant_id" + "\\}", apiInvoker.escapeString(tenantId.toString()));
        path = path.replaceAll("\\{" + "site_id" + "\\}", apiInvoker.escapeString(siteId.toString()));
        path = path.replaceAll("\\{" + "mesh_id" + "\\}", apiInvoker.escapeString(meshId.toString()));
        path = path.replaceAll("\\{" + "device_id" + "\\}", apiInvoker.escapeString(deviceId.toString()));

        // query params
        Map<String, String> queryParams = new HashMap<String, String>();
        Map<String, String> headerParams = new HashMap<String, String>();


        // Query parameters are included only when non-null. A call with both multiple and repeats
        // null sends an empty query map.
        if(multiple != null && !"null".equals(multiple.toString())) {
	        queryParams.put("multiple", multiple.toString());
        }

        if(repeats != null && !"null".equals(repeats.toString())) {
	        queryParams.put("repeats", repeats.toString());
        }


        headerParams.put("CsrmeshApplicationCode", csrmeshApplicationCode);
        // Accept is set to the same vendor JSON media type as in every other call, and no
        // Content-Type is derived because this request has no body.
        headerParams.put("Accept", "{mediaType=application/vnd.csrmesh.vd07r24+json}".replaceAll("mediaType=", "").replaceAll("\\{","").replaceAll("\\}",""));

        final boolean ackRequired = queryParams.get("ack") != null && queryParams.get("ack").equals("true");
        final boolean ackParamRequired = queryParams.get("ack") != null;
        // Passed to ResponseLinkHandler only on the 202 path; for example, multiple=5 gives true.
        final Boolean isMultiple = ((multiple != null) && (multiple > 1));

        // Buffer variable for capturing result
        Integer ret = -1;
        try {
            // GET with a null body and an empty content type, routed through the same anonymous
            // callback pattern.
            ret = apiInvoker.invokeAPI(cncUrl, path, "GET", queryParams, null, headerParams, "", new ApiInvoker.ApiResponseCallback(){
                @Override
                public void onResponse(ApiInvoker.ApiResponse response) throws ApiException {

                    ErrorResponse errorModel = null;
                    if(response.errResponse != null) {
                        // The parsed error body, or null, goes with every callback for this
                        // response.
                        errorModel  = (ErrorResponse) ApiInvoker.deserialize(response.errResponse, "ErrorResponse", ErrorResponse.class);
                    }
                    if (response.status == 200 || response.status == 202) {

                        // With an "ack" entry present but not "true", only the sent report with
                        // code 0 is made.
                        if (ackParamRequired && !ackRequired) {
                            if (requestSentCallback != null) {
                                requestSentCallback.onRequestSent(0, response.requestID, errorModel);
                            }
                        } else if (response.status == 202) {

                        	if (requestSentCallback != null) {
                                // Reported before the ResponseLink is parsed, so the caller sees
                                // the send succeed even if the follow-up later fails.
                                requestSentCallback.onRequestSent(0, response.requestID, errorModel);
                            }
                        	
	                        try {
                                    final ErrorResponse errModel = errorModel;
	                            // The 202 body must deserialize into a ResponseLink, and the
	                            // follow-up is built from it.
	                            ResponseLink responseLinkObj = (ResponseLink) ApiInvoker.deserialize(response.response, "", ResponseLink.class);
	                            // Empty content type, matching the GET that started this exchange.
	                            ResponseLinkHandler.getInstance().responseWithApiClient(apiInvoker, cncUrl, "", headerParams, isMultiple, responseLinkObj, response.requestID, new ApiInvoker.ApiResponseCallback() {

	                                @Override
	                                public void onResponse(ApiInvoker.ApiResponse response) throws ApiException {
	                                    // A follow-up 200 is parsed into ConfigParametersResponse.
	                                    // Any other status gives a null response with that status
	                                    // as the code.
	                                    if (response.status == 200) {
	                                        try {
	                                            ConfigParametersResponse ret = (ConfigParametersResponse) ApiInvoker.deserialize(response.response, "", ConfigParametersResponse.class);
                                                    if (ackCallback != null) {
                                                        ackCallback.onAckReceived(ret, 0, response.requestID, errModel);
                                                    }
	                                        }
	                                        catch (ApiException e) {
                                                    throw e;
	                                        }
	                                    } else {
                                                if (ackCallback != null) {
                                                    ackCallback.onAckReceived(null, response.status, response.requestID, errModel);
                                                }
	                                    }
	                                }

	                            });
	                        }
	                        catch (ApiException e) {
                                    throw e;
	                        }

                        } else if (response.status == 200) {
                            try {
                                // A direct 200 delivers the parameters immediately, with code 0
                                // and no request-sent report.
                                ConfigParametersResponse ret = (ConfigParametersResponse) ApiInvoker.deserialize(response.response, "", ConfigParametersResponse.class);
                                if (ackCallback != null) {
                                    ackCallback.onAckReceived(ret, 0, response.requestID, errorModel);
                                }
                            }
                            catch (ApiException e) {
                                throw e;
                            }

                        }

                    }
                    else {
                        // Failure path: the raw status is reported so the caller can tell it apart
                        // from the 0 used for success.
                        if (requestSentCallback != null) {
                            requestSentCallback.onRequestSent(response.status, response.requestID, errorModel);
                        }
                    }
                }

            });
        } catch (ApiException ex) {
            throw ex;
        }

        
        
        // Request id from invokeAPI, usable to match it against the requestID values passed to the
        // callbacks.
        return ret;

    }

    /**
     * @param tenantId The tenant id
     * @param siteId The site name or id
     * @param meshId The mesh id
     * @param deviceId The device id
     * @param csrmeshApplicationCode Application code sent in the CsrmeshApplicationCode header
     * @param repeats Value of the repeats query parameter
     * @param body The request body
     */
    public int lastSequenceNumber (String tenantId, String siteId, String meshId, String deviceId, String csrmeshApplicationCode, Integer repeats, ConfigLastSequenceNumberRequest body, RequestSentCallback requestSentCallback) throws ApiException {
        // No ack callback and no multiple parameter are involved, so the response handler below
        // only reports whether the server accepted the request.
        ApiInvoker apiInvoker = ApiInvoker.getInstance();

        // create path and map variables
        String cncUrl = Config.getCNCServerUrl();
        // Path ends in last_sequence_number. Every id must be non-null before the request is
        // built.
        String path = "/tenants/{tenant_id}/sites/{site_id}/meshes/{mesh_id}/devices/{device_id}/models/config/messages/last_sequence_number".replaceAll("\\{format\\}","json");
        path = path.replaceAll("\\{" + "tenant_id" + "\\}", apiInvoker.escapeString(tenantId.toString()));
        path = path.replaceAll("\\{" + "site_id" + "\\}", apiInvoker.escapeString(siteId.toString()));
        path = path.replaceAll("\\{" + "mesh_id" + "\\}", apiInvoker.escapeString(meshId.toString()));
        path = path.replaceAll("\\{" + "device_id" + "\\}", apiInvoker.escapeString(deviceId.toString()));

        // query params
        Map<String, String> queryParams = new HashMap<String, String>();
        Map<String, String> headerParams = new HashMap<String, String>();


        // Only repeats is optional here; a null leaves the query map empty.
        if(repeats != null && !"null".equals(repeats.toString())) {
	        queryParams.put("repeats", repeats.toString());
        }


        headerParams.put("CsrmeshApplicationCode", csrmeshApplicationCode);
        headerParams.put("Accept", "{mediaType=application/vnd.csrmesh.vd07r24+json}".replaceAll("mediaType=", "").replaceAll("\\{","").replaceAll("\\}",""));
        // JSON content type for the ConfigLastSequenceNumberRequest body. It is derived the same
        // way as the Accept value.
        String contentType = "{mediaType=application/vnd.csrmesh.vd07r24+json}".replaceAll("mediaType=", "").replaceAll("\\{","").replaceAll("\\}","");

        // Buffer variable for capturing result
        Integer ret = -1;
        try {
            // POST with body. The callback reports only acceptance or failure and never parses the
            // success body.
            ret = apiInvoker.invokeAPI(cncUrl, path, "POST", queryParams, body, headerParams, contentType, new ApiInvoker.ApiResponseCallback(){
                @Override
                public void onResponse(ApiInvoker.ApiResponse response) throws ApiException {

                    ErrorResponse errorModel = null;
                    if(response.errResponse != null) {
                        // Parsed whenever an error body exists, so even an accepted request can
                        // report error details.
                        errorModel  = (ErrorResponse) ApiInvoker.deserialize(response.errResponse, "ErrorResponse", ErrorResponse.class);
                    }
                    // 202 is treated exactly like 200: no ResponseLink is followed, and both
                    // report code 0.
                    if (response.status == 200 || response.status == 202) {
                    	if (requestSentCallback != null) requestSentCallback.onRequestSent(0, response.requestID, errorModel);
                    } else {
                        // Any other status is reported as is; for example, a 500 gives
                        // onRequestSent(500, requestID, errorModel).
                        if (requestSentCallback != null) requestSentCallback.onRequestSent(response.status, response.requestID, errorModel);
                    }
                }

            });
        } catch (ApiException ex) {
            throw ex;
        }

        
        
        // Request id from invokeAPI; the outcome arrives only through requestSentCallback.
        return ret;

    }

    /**
     * @param tenantId The tenant id
     * @param siteId The site name or id
     * @param meshId The mesh id
     * @param deviceId The device id
     * @param csrmeshApplicationCode Application code sent in the CsrmeshApplicationCode header
     * @param repeats Value of the repeats query parameter
     */
    public int resetDevice(String tenantId, String siteId, String meshId, String deviceId, String csrmeshApplicationCode, Integer repeats, RequestSentCallback requestSentCallback) throws ApiException {
        // Sends reset_device as a POST with a null body but still declares the JSON content type.
        // Like lastSequenceNumber, it reports only through requestSentCallback.
        ApiInvoker apiInvoker = ApiInvoker.getInstance();

        // create path and map variables
        String cncUrl = Config.getCNCServerUrl();
        // Path ends in reset_device. The same non-null rule applies to the four ids.
        String path = "/tenants/{tenant_id}/sites/{site_id}/meshes/{mesh_id}/devices/{device_id}/models/config/messages/reset_device".replaceAll("\\{format\\}","json");
        path = path.replaceAll("\\{" + "tenant_id" + "\\}", apiInvoker.escapeString(tenantId.toString()));
        path = path.replaceAll("\\{" + "site_id" + "\\}", apiInvoker.escapeString(siteId.toString()));
        path = path.replaceAll("\\{" + "mesh_id" + "\\}", apiInvoker.escapeString(meshId.toString()));
        path = path.replaceAll("\\{" + "device_id" + "\\}", apiInvoker.escapeString(deviceId.toString()));

        // query params
        Map<String, String> queryParams = new HashMap<String, String>();
        Map<String, String> headerParams = new HashMap<String, String>();


        // repeats is the only query parameter. It is sent only when the caller supplies it.
        if(repeats != null && !"null".equals(repeats.toString())) {
	        queryParams.put("repeats", repeats.toString());
        }


        headerParams.put("CsrmeshApplicationCode", csrmeshApplicationCode);
        headerParams.put("Accept", "{mediaType=application/vnd.csrmesh.vd07r24+json}".replaceAll("mediaType=", "").replaceAll("\\{","").replaceAll("\\}",""));
        // Content type is set even though the body passed below is null, so the request still
        // declares the vendor JSON media type.
        String contentType = "{mediaType=application/vnd.csrmesh.vd07r24+json}".replaceAll("mediaType=", "").replaceAll("\\{","").replaceAll("\\}","");

        // Buffer variable for capturing result
        Integer ret = -1;
        try {
            // The body argument is null. No request model is sent for a reset.
            ret = apiInvoker.invokeAPI(cncUrl, path, "POST", queryParams, null, headerParams, contentType, new ApiInvoker.ApiResponseCallback(){
                @Override
                public void onResponse(ApiInvoker.ApiResponse response) throws ApiException {

                    ErrorResponse errorModel = null;
                    if(response.errResponse != null) {
                        errorModel  = (ErrorResponse) ApiInvoker.deserialize(response.errResponse, "ErrorResponse", ErrorResponse.class);
                    }
                    // 200 and 202 both map to code 0. No acknowledgement is fetched for a reset.
                    if (response.status == 200 || response.status == 202) {
                    	if (requestSentCallback != null) requestSentCallback.onRequestSent(0, response.requestID, errorModel);
                    } else {
                        // Other statuses are passed through unchanged as the code.
                        if (requestSentCallback != null) requestSentCallback.onRequestSent(response.status, response.requestID, errorModel);
                    }
                }

            });
        } catch (ApiException ex) {
            throw ex;
        }

        
        
        // Request id from invokeAPI for this reset.
        return ret;

    }

    /**
     * Posts a ConfigSetDeviceIdentifierRequest and resolves the answer into the same
     * ConfigDeviceIdentifierResponse type that discoverDevice uses, so one
     * ConfigDeviceIdentifierResponseCallback type serves both calls. A 202 follow-up carries the
     * JSON content type.
     */
    public int setDeviceIdentifier(String tenantId, String siteId, String meshId, String deviceId, String csrmeshApplicationCode, final Integer multiple, Integer repeats, ConfigSetDeviceIdentifierRequest body, RequestSentCallback requestSentCallback, final ConfigDeviceIdentifierResponseCallback ackCallback) throws ApiException {
        ApiInvoker apiInvoker = ApiInvoker.getInstance();

        // create path and map variables
        String cncUrl = Config.getCNCServerUrl();
        // Path ends in set_device_identifier. A null id throws before any request is built.
        String path = "/tenants/{tenant_id}/sites/{site_id}/meshes/{mesh_id}/devices/{device_id}/models/config/messages/set_device_identifier".replaceAll("\\{format\\}","json");
        path = path.replaceAll("\\{" + "tenant_id" + "\\}", apiInvoker.escapeString(tenantId.toString()));
        path = path.replaceAll("\\{" + "site_id" + "\\}", apiInvoker.escapeString(siteId.toString()));
        path = path.replaceAll("\\{" + "mesh_id" + "\\}", apiInvoker.escapeString(meshId.toString()));
        path = path.replaceAll("\\{" + "device_id" + "\\}", apiInvoker.escapeString(deviceId.toString()));

        // query params
        Map<String, String> queryParams = new HashMap<String, String>();
        Map<String, String> headerParams = new HashMap<String, String>();


        // multiple and repeats are each added only when non-null.
        if(multiple != null && !"null".equals(multiple.toString())) {
	        queryParams.put("multiple", multiple.toString());
        }

        if(repeats != null && !"null".equals(repeats.toString())) {
	        queryParams.put("repeats", repeats.toString());
        }


        headerParams.put("CsrmeshApplicationCode", csrmeshApplicationCode);
        headerParams.put("Accept", "{mediaType=application/vnd.csrmesh.vd07r24+json}".replaceAll("mediaType=", "").replaceAll("\\{","").replaceAll("\\}",""));
        // JSON content type for the request body, reused below as the content type of the 202
        // follow-up.
        String contentType = "{mediaType=application/vnd.csrmesh.vd07r24+json}".replaceAll("mediaType=", "").replaceAll("\\{","").replaceAll("\\}","");

        final boolean ackRequired = queryParams.get("ack") != null && queryParams.get("ack").equals("true");
        final boolean ackParamRequired = queryParams.get("ack") != null;
        // True only for multiple above 1. For example, multiple=4 gives true, and it is forwarded
        // to ResponseLinkHandler when a 202 arrives.
        final Boolean isMultiple = ((multiple != null) && (multiple > 1));

        // Buffer variable for capturing result
        Integer ret = -1;
        try {
            // POST carrying the identifier request body. The response routing is shared with the
            // other ack-capable calls.
            ret = apiInvoker.invokeAPI(cncUrl, path, "POST", queryParams, body, headerParams, contentType, new ApiInvoker.ApiResponseCallback(){
                @Override
                public void onResponse(ApiInvoker.ApiResponse response) throws ApiException {

                    ErrorResponse errorModel = null;
                    if(response.errResponse != null) {
                        errorModel  = (ErrorResponse) ApiInvoker.deserialize(response.errResponse, "ErrorResponse", ErrorResponse.class);
                    }
                    // 200 and 202 lead to an ack or a deferred ack; every other status goes to the
                    // failure report at the end.
                    if (response.status == 200 || response.status == 202) {

                        if (ackParamRequired && !ackRequired) {
                            if (requestSentCallback != null) {
                                requestSentCallback.onRequestSent(0, response.requestID, errorModel);
                            }
                        } else if (response.status == 202) {

                        	// Sent report with code 0 first, then the deferred acknowledgement
                        	// through the ResponseLink.
                        	if (requestSentCallback != null) {
                                requestSentCallback.onRequestSent(0, response.requestID, errorModel);
                            }
                        	
	                        try {
                                    // Final copy so the inner anonymous callback can capture the
                                    // error model.
                                    final ErrorResponse errModel = errorModel;
	                            ResponseLink responseLinkObj = (ResponseLink) ApiInvoker.deserialize(response.response, "", ResponseLink.class);
	                            // The follow-up uses the JSON media type as its content type, as
	                            // getInfo and setParameters do.
	                            ResponseLinkHandler.getInstance().responseWithApiClient(apiInvoker, cncUrl, "{mediaType=application/vnd.csrmesh.vd07r24+json}".replaceAll("mediaType=", "").replaceAll("\\{","").replaceAll("\\}",""), headerParams, isMultiple, responseLinkObj, response.requestID, new ApiInvoker.ApiResponseCallback() {

	                                @Override
	                                public void onResponse(ApiInvoker.ApiResponse response) throws ApiException {
	                                    // A follow-up 200 yields the new device identifier
	                                    // response. A non-200, such as a 504, gives
	                                    // ackCallback(null, 504, requestID, errModel).
	                                    if (response.status == 200) {
	                                        try {
	                                            ConfigDeviceIdentifierResponse ret = (ConfigDeviceIdentifierResponse) ApiInvoker.deserialize(response.response, "", ConfigDeviceIdentifierResponse.class);
                                                    if (ackCallback != null) {
                                                        ackCallback.onAckReceived(ret, 0, response.requestID, errModel);
                                                    }

	                                        }
	                                        catch (ApiException e) {
                                                    throw e;
	                                        }
	                                    } else {
                                                if (ackCallback != null) {
                                                    ackCallback.onAckReceived(null, response.status, response.requestID, errModel);
                                                }
	                                    }
	                                }

	                            });
	                        }
	                        catch (ApiException e) {
                                    throw e;
	                        }

                        } else if (response.status == 200) {
                            try {
                                // A direct 200 delivers the identifier response at once through
                                // ackCallback with code 0.
                                ConfigDeviceIdentifierResponse ret = (ConfigDeviceIdentifierResponse) ApiInvoker.deserialize(response.response, "", ConfigDeviceIdentifierResponse.class);
                                if (ackCallback != null) {
                                    ackCallback.onAckReceived(ret, 0, response.requestID, errorModel);
                                }
                            }
                            catch (ApiException e) {
                                throw e;
                            }

                        }

                    }
                    else {
                        // Failure reports carry the HTTP status as the code, and no ack follows.
                        if (requestSentCallback != null) {
                            requestSentCallback.onRequestSent(response.status, response.requestID, errorModel);
                        }
                    }
                }

            });
        } catch (ApiException ex) {
            throw ex;
        }

        
        
        // Request id returned by invokeAPI.
        return ret;

    }

    /**
     * Posts a ConfigSetParametersRequest and resolves the answer into ConfigParametersResponse,
     * the same type getParameters produces, so one ConfigParametersResponseCallback type serves
     * both. It uses the JSON content type for the request and for any 202 follow-up.
     */
    public int setParameters(String tenantId, String siteId, String meshId, String deviceId, String csrmeshApplicationCode, final Integer multiple, Integer repeats, ConfigSetParametersRequest body, RequestSentCallback requestSentCallback, final ConfigParametersResponseCallback ackCallback) throws ApiException {
        ApiInvoker apiInvoker = ApiInvoker.getInstance();

        // create path and map variables
        String cncUrl = Config.getCNCServerUrl();
        // Path ends in set_parameters. The tenant, site, mesh and device ids must all be non-null.
        String path = "/tenants/{tenant_id}/sites/{site_id}/meshes/{mesh_id}/devices/{device_id}/models/config/messages/set_parameters".replaceAll("\\{format\\}","json");
        path = path.replaceAll("\\{" + "tenant_id" + "\\}", apiInvoker.escapeString(tenantId.toString()));
        path = path.replaceAll("\\{" + "site_id" + "\\}", apiInvoker.escapeString(siteId.toString()));
        path = path.replaceAll("\\{" + "mesh_id" + "\\}", apiInvoker.escapeString(meshId.toString()));
        path = path.replaceAll("\\{" + "device_id" + "\\}", apiInvoker.escapeString(deviceId.toString()));

        // query params
        Map<String, String> queryParams = new HashMap<String, String>();
        Map<String, String> headerParams = new HashMap<String, String>();


        // Optional query parameters. Omitting both sends the request with no query string values.
        if(multiple != null && !"null".equals(multiple.toString())) {
	        queryParams.put("multiple", multiple.toString());
        }

        if(repeats != null && !"null".equals(repeats.toString())) {
	        queryParams.put("repeats", repeats.toString());
        }


        headerParams.put("CsrmeshApplicationCode", csrmeshApplicationCode);
        headerParams.put("Accept", "{mediaType=application/vnd.csrmesh.vd07r24+json}".replaceAll("mediaType=", "").replaceAll("\\{","").replaceAll("\\}",""));
        // JSON content type for the parameters body. It is derived the same way as Accept.
        String contentType = "{mediaType=application/vnd.csrmesh.vd07r24+json}".replaceAll("mediaType=", "").replaceAll("\\{","").replaceAll("\\}","");

        final boolean ackRequired = queryParams.get("ack") != null && queryParams.get("ack").equals("true");
        final boolean ackParamRequired = queryParams.get("ack") != null;
        // Forwarded to ResponseLinkHandler on a 202. For example, multiple=1 gives false.
        final Boolean isMultiple = ((multiple != null) && (multiple > 1));
        // Buffer variable for capturing result
        Integer ret = -1;
        try {
            // POST with the parameters body. The callback below routes the outcome exactly as in
            // setDeviceIdentifier, but with ConfigParametersResponse.
            ret = apiInvoker.invokeAPI(cncUrl, path, "POST", queryParams, body, headerParams, contentType, new ApiInvoker.ApiResponseCallback(){
                @Override
                public void onResponse(ApiInvoker.ApiResponse response) throws ApiException {

                    ErrorResponse errorModel = null;
                    if(response.errResponse != null) {
                        // The error body is parsed whenever present and passed along with every
                        // callback for this response.
                        errorModel  = (ErrorResponse) ApiInvoker.deserialize(response.errResponse, "ErrorResponse", ErrorResponse.class);
                    }
                    if (response.status == 200 || response.status == 202) {

                        // An "ack" entry that is not "true" limits the outcome to the sent report.
                        if (ackParamRequired && !ackRequired) {
                            if (requestSentCallback != null) {
                                requestSentCallback.onRequestSent(0, response.requestID, errorModel);
                            }
                        } else if (response.status == 202) {

                        	if (requestSentCallback != null) {
                                // The caller is told the request went out before the
                                // acknowledgement is fetched.
                                requestSentCallback.onRequestSent(0, response.requestID, errorModel);
                            }

	                        try {
                                    final ErrorResponse errModel = errorModel;
	                            // The 202 body is read as the ResponseLink that points to the
	                            // eventual result.
	                            ResponseLink responseLinkObj = (ResponseLink) ApiInvoker.deserialize(response.response, "", ResponseLink.class);
	                            // JSON content type and the original headers go to the follow-up
	                            // request.
	                            ResponseLinkHandler.getInstance().responseWithApiClient(apiInvoker, cncUrl, "{mediaType=application/vnd.csrmesh.vd07r24+json}".replaceAll("mediaType=", "").replaceAll("\\{","").replaceAll("\\}",""), headerParams, isMultiple, responseLinkObj, response.requestID, new ApiInvoker.ApiResponseCallback() {

	                                @Override
	                                public void onResponse(ApiInvoker.ApiResponse response) throws ApiException {
	                                    // Follow-up 200: the body is parsed into
	                                    // ConfigParametersResponse. Any other status gives a null
	                                    // response with that status as the code.
	                                    if (response.status == 200) {
	                                        try {
	                                            ConfigParametersResponse ret = (ConfigParametersResponse) ApiInvoker.deserialize(response.response, "", ConfigParametersResponse.class);
                                                    if (ackCallback != null) {
                                                        ackCallback.onAckReceived(ret, 0, response.requestID, errModel);
                                                    }

	                                        }
	                                        catch (ApiException e) {
                                                    throw e;
	                                        }
	                                    } else {
                                                if (ackCallback != null) {
                                                    ackCallback.onAckReceived(null, response.status, response.requestID, errModel);
                                                }
	                                    }
	                                }

	                            });
	                        }
	                        catch (ApiException e) {
                                    throw e;
	                        }

                        } else if (response.status == 200) {
                            try {
                                // A direct 200 already holds the parameters, so ackCallback fires
                                // immediately with code 0.
                                ConfigParametersResponse ret = (ConfigParametersResponse) ApiInvoker.deserialize(response.response, "", ConfigParametersResponse.class);
                                if (ackCallback != null) {
                                    ackCallback.onAckReceived(ret, 0, response.requestID, errorModel);
                                }
                            }
                            catch (ApiException e) {
                                throw e;
                            }

                        }

                    }
                    else {
                        // Statuses other than 200 and 202 are reported with their raw value, and
                        // ackCallback is never reached.
                        if (requestSentCallback != null) {
                            requestSentCallback.onRequestSent(response.status, response.requestID, errorModel);
                        }
                    }
                }

            });
        } catch (ApiException ex) {
            throw ex;
        }

        
        
        // Request id that invokeAPI returned for this set_parameters call.
        return ret;

    }

}
