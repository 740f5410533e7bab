/*
 * Sends three group-model messages to one mesh device as POST requests and reports the outcome
 * through two caller callbacks. Each method builds the device path from tenant, site, mesh and
 * device IDs, adds optional "multiple" and "repeats" query parameters plus the application-code
 * and Accept headers, and hands everything to the ApiInvoker singleton. When the server answers
 * 202, the body is read as a ResponseLink and passed to ResponseLinkHandler, which makes the
 * follow-up call and feeds its answer to the result callback. A direct 200 goes straight to the
 * result callback. The class keeps no fields, so the methods can be called in any order.
 */
package com.calterex.internal.mesh.client.api;

import com.calterex.internal.mesh.client.api.common.Config;
import com.calterex.internal.mesh.client.api.model.ErrorResponse;
import com.calterex.internal.mesh.client.api.model.GroupGetModelGroupidRequest;
import com.calterex.internal.mesh.client.api.model.GroupGetNumberOfModelGroupidsRequest;
import com.calterex.internal.mesh.client.api.model.GroupModelGroupidResponse;
import com.calterex.internal.mesh.client.api.model.GroupModelGroupidResponseCallback;
import com.calterex.internal.mesh.client.api.model.GroupNumberOfModelGroupidsResponse;
import com.calterex.internal.mesh.client.api.model.GroupNumberOfModelGroupidsResponseCallback;
import com.calterex.internal.mesh.client.api.model.GroupSetModelGroupidRequest;
import com.calterex.internal.mesh.client.api.model.RequestSentCallback;
import com.calterex.internal.mesh.client.api.model.ResponseLink;
import com.calterex.internal.mesh.client.impl.ApiInvoker;
import com.calterex.internal.mesh.client.impl.ResponseLinkHandler;

import java.util.HashMap;
import java.util.Map;

/**
 * Holds no fields; every call fetches ApiInvoker.getInstance() and the CNC server URL afresh, so
 * the host is whatever Config reports at the moment of the call.
 */
public class GroupModelApi {

    /**
     * @param deviceId ID of the device to perform the operation on
     * @param appCode The application code in the API key
     * @param multiple If set, sent as the "multiple" query parameter; a value above 1
     *                 makes the linked responses be collected from several devices
     */
    public int getModelGroupid (String tenantId, String siteId, String meshId, String deviceId, String appCode, Integer multiple, Integer repeats
                                ,GroupGetModelGroupidRequest body
                                ,RequestSentCallback requestSentCallback
                                ,GroupModelGroupidResponseCallback callback
                                )throws ApiException {

        // Sends get_model_groupid and returns the invoker's request id at once; results arrive
        // later through requestSentCallback for the send status and through callback for the
        // decoded reply. The four path IDs must be non-null, since toString() on a null one throws
        // NullPointerException before any request goes out. Each ID goes through
        // apiInvoker.escapeString before it replaces its placeholder.
        ApiInvoker apiInvoker = ApiInvoker.getInstance();
        // Host for this message, and also for the follow-up request built from a ResponseLink,
        // because the same value is handed to ResponseLinkHandler.
        String host = Config.getCNCServerUrl();
        // create path and map variables
        String path = "/tenants/{tenant_id}/sites/{site_id}/meshes/{mesh_id}/devices/{device_id}/models/group/messages/get_model_groupid"
                .replaceAll("\\{format\\}", "json")
                .replaceAll("\\{" + "tenant_id" + "}", (apiInvoker
                              .escapeString(tenantId.toString())))
                .replaceAll("\\{" + "site_id" + "}", (apiInvoker
                              .escapeString(siteId.toString())))
                .replaceAll("\\{" + "mesh_id" + "}", (apiInvoker
                              .escapeString(meshId.toString())))
                .replaceAll("\\{" + "device_id" + "}", (apiInvoker
                              .escapeString(deviceId.toString())));
        // Vendor media type for these mesh messages; it serves for both request and response, so
        // changing it here changes both.
        String contentType = "application/vnd.csrmesh.vd07r24+json";
        String content_type_template = "{mediaType=" + contentType + "}";
        // The template round trip only strips the braces and the "mediaType=" prefix back off. The
        // result equals contentType, and it is sent as Accept and as the Content-Type.
        String responseContentType = content_type_template.replaceAll("mediaType=", "").replaceAll("\\{", "").replaceAll("\\}", "");

        // query params
        Map<String, String> queryParams = new HashMap<String, String>();
        Map<String, String> headerParams = new HashMap<String, String>();
        // multiple is added only when non-null: multiple=3 becomes the query pair multiple=3,
        // while null leaves the key out of the request.
        if (!"null".equals(String.valueOf(multiple)) && null != multiple)
            queryParams.put("multiple", multiple.toString());
        // repeats follows the same rule: null omits it, and any other value, zero or negative
        // included, is sent as its decimal text.
        if (!"null".equals(String.valueOf(repeats)) && null != repeats)
            queryParams.put("repeats", repeats.toString());


        // This header map goes to the first request and, on a 202, to ResponseLinkHandler, so
        // these headers also travel with the follow-up request. HashMap accepts a null appCode,
        // and nothing here checks it.
        headerParams.put("CsrmeshApplicationCode", appCode);

        headerParams.put("Accept", responseContentType);

        String ackParam = queryParams.get("ack");
        boolean isAck = (ackParam != null && ackParam.equals("true"));
        boolean isAckSet = queryParams.get("ack") != null;
        // Decides whether linked replies are gathered from several devices: null, 0 or 1 gives
        // false, and 2 or more gives true. Only the 202 path reads it.
        Boolean isMultiple = multiple != null && multiple > 1;

        try {
            // invokeAPI returns the request id synchronously and later calls onResponse with the
            // HTTP status, body and any error body. The anonymous callbacks capture the parameters
            // and local maps, so those must stay effectively final.
            int requestId = apiInvoker.invokeAPI(host, path, "POST", queryParams, body, headerParams, responseContentType, new ApiInvoker.ApiResponseCallback() {
                @Override
                public void onResponse(ApiInvoker.ApiResponse response) throws ApiException {
                    // An error body, when present, is decoded first so the same ErrorResponse can
                    // be handed to whichever callback runs below, the success ones included.
                    ErrorResponse err = null;
                    if (response.errResponse != null) {
                        err = (ErrorResponse) ApiInvoker.deserialize(response.errResponse,"ErrorResponse", ErrorResponse.class);
                    }

                    // Any status other than 200 or 202 ends the exchange here. Only
                    // requestSentCallback hears of it, with the raw status as the code (for
                    // example 404), and the result callback is never called.
                    if(response.status != 200  && response.status != 202) {
                        if(requestSentCallback != null) {
                            requestSentCallback.onRequestSent(response.status, response.requestID, err);
                        }
                    } else if(isAckSet && !isAck) {
                        if(requestSentCallback != null) {
                            requestSentCallback.onRequestSent(0, response.requestID, err);
                        }
                    } else if(response.status == 202){
                        // A 202 means the reply comes through a link. The sender is first told of
                        // success with code 0, then the body is decoded as a ResponseLink and
                        // followed.
                        if(requestSentCallback != null) {
                            requestSentCallback.onRequestSent(0, response.requestID, err);
                        }
                        try {
                            // err may be assigned after its declaration, so it is not effectively
                            // final; this copy lets the inner anonymous callback capture it.
                            final ErrorResponse errResponse = err;
                            ResponseLink link = null;
                            link = (ResponseLink) ApiInvoker.deserialize(response.response, "", ResponseLink.class);
                            // The handler gets the same invoker, host, media type and header map
                            // for the follow-up call, together with the first response's
                            // requestID.
                            ResponseLinkHandler.getInstance().responseWithApiClient(apiInvoker, host, responseContentType, headerParams, isMultiple, link, response.requestID, new ApiInvoker.ApiResponseCallback() {
                                @Override
                                public void onResponse(ApiInvoker.ApiResponse response) throws ApiException {
                                    // Only a 200 on the linked reply counts as a result. It is
                                    // decoded into GroupModelGroupidResponse and reported with
                                    // code 0, alongside the error body from the first response,
                                    // not from this one.
                                    if(response.status == 200) {
                                        try {
                                            GroupModelGroupidResponse out = null;
                                            out = (GroupModelGroupidResponse)ApiInvoker.deserialize(response.response,
                                                                                                    "", GroupModelGroupidResponse.class);
                                            if(callback != null) {
                                                callback.onAckReceived(out, 0, response.requestID, errResponse);
                                            }
                                        } catch (ApiException exception) {
                                            throw exception;
                                        }
                                    } else {
                                        // Any other linked status reaches the result callback with
                                        // a null payload and that status, for example (null, 500,
                                        // id, err).
                                        if(callback != null) {
                                            callback.onAckReceived(null, response.status, response.requestID, errResponse);
                                        }
                                    }
                                }
                            });
                        } catch (ApiException exception) {
                            throw exception;
                        }
                    } else if(response.status == 200) {
                        // A direct 200 carries the answer in the first response.
                        // requestSentCallback is not called on this path, only the result callback
                        // with code 0.
                        try {
                            GroupModelGroupidResponse out = null;
                            out = (GroupModelGroupidResponse)ApiInvoker.deserialize(response.response,
                                                                                    "", GroupModelGroupidResponse.class);
                            if(callback != null) {
                                callback.onAckReceived(out, 0, response.requestID, err);
                            }
                        } catch (ApiException exception) {
                            throw exception;
                        }
                    }
                }
            });
            // This returns the request id from invokeAPI. The callbacks may report later results than
            // this value shows.
            return requestId;
        } catch (ApiException exception) {
            throw exception;
        }
    }
    /**
     * @param deviceId ID of the device to perform the operation on
     * @param appCode The application code in the API key
     * @param multiple If set, sent as the "multiple" query parameter; a value above 1
     *                 makes the linked responses be collected from several devices
     */
    public int getNumberOfModelGroupids (String tenantId, String siteId, String meshId, String deviceId, String appCode, Integer multiple, Integer repeats
                                         ,GroupGetNumberOfModelGroupidsRequest body
                                         ,RequestSentCallback requestSentCallback
                                         ,GroupNumberOfModelGroupidsResponseCallback callback
                                         )throws ApiException {

        // Same flow as getModelGroupid, aimed at get_number_of_model_groupids, with
        // GroupNumberOfModelGroupidsResponse as the decoded result type. The same non-null rule
        // applies to the four path IDs.
        ApiInvoker apiInvoker = ApiInvoker.getInstance();
        String host = Config.getCNCServerUrl();
        // create path and map variables
        String path = "/tenants/{tenant_id}/sites/{site_id}/meshes/{mesh_id}/devices/{device_id}/models/group/messages/get_number_of_model_groupids"
                .replaceAll("\\{format\\}", "json")
                .replaceAll("\\{" + "tenant_id" + "}", (apiInvoker
                              .escapeString(tenantId.toString())))
                .replaceAll("\\{" + "site_id" + "}", (apiInvoker
                              .escapeString(siteId.toString())))
                .replaceAll("\\{" + "mesh_id" + "}", (apiInvoker
                              .escapeString(meshId.toString())))
                .replaceAll("\\{" + "device_id" + "}", (apiInvoker
                              .escapeString(deviceId.toString())));
        String contentType = "application/vnd.csrmesh.vd07r24+json";
        String content_type_template = "{mediaType=" + contentType + "}";
        String responseContentType = content_type_template.replaceAll("mediaType=", "").replaceAll("\\{", "").replaceAll("\\}", "");

        // query params
        Map<String, String> queryParams = new HashMap<String, String>();
        Map<String, String> headerParams = new HashMap<String, String>();
        // The query map starts empty, so with both optional values null the request goes out with
        // no query parameters at all.
        if (!"null".equals(String.valueOf(multiple)) && null != multiple)
            queryParams.put("multiple", multiple.toString());
        if (!"null".equals(String.valueOf(repeats)) && null != repeats)
            queryParams.put("repeats", repeats.toString());


        headerParams.put("CsrmeshApplicationCode", appCode);

        headerParams.put("Accept", responseContentType);

        String ackParam = queryParams.get("ack");
        boolean isAck = (ackParam != null && ackParam.equals("true"));
        boolean isAckSet = queryParams.get("ack") != null;
        Boolean isMultiple = multiple != null && multiple > 1;

        try {
            // The request id comes back at once; nothing in this method waits for the reply.
            int requestId = apiInvoker.invokeAPI(host, path, "POST", queryParams, body, headerParams, responseContentType, new ApiInvoker.ApiResponseCallback() {
                @Override
                public void onResponse(ApiInvoker.ApiResponse response) throws ApiException {
                    ErrorResponse err = null;
                    if (response.errResponse != null) {
                        err = (ErrorResponse) ApiInvoker.deserialize(response.errResponse,"ErrorResponse", ErrorResponse.class);
                    }

                    // Failure statuses stop here and reach requestSentCallback only; callback is
                    // not invoked for them.
                    if(response.status != 200  && response.status != 202) {
                        if(requestSentCallback != null) {
                            requestSentCallback.onRequestSent(response.status, response.requestID, err);
                        }
                    } else if(isAckSet && !isAck) {
                        if(requestSentCallback != null) {
                            requestSentCallback.onRequestSent(0, response.requestID, err);
                        }
                    } else if(response.status == 202){
                        // Send success is reported before the link is followed, so on this path
                        // requestSentCallback, if given, runs before ResponseLinkHandler is even
                        // called.
                        if(requestSentCallback != null) {
                            requestSentCallback.onRequestSent(0, response.requestID, err);
                        }
                        try {
                            final ErrorResponse errResponse = err;
                            ResponseLink link = null;
                            link = (ResponseLink) ApiInvoker.deserialize(response.response, "", ResponseLink.class);
                            // If ResponseLink decoding or the handler throws ApiException, it
                            // propagates out of onResponse to whatever invoked it, after
                            // requestSentCallback has already reported code 0.
                            ResponseLinkHandler.getInstance().responseWithApiClient(apiInvoker, host, responseContentType, headerParams, isMultiple, link, response.requestID, new ApiInvoker.ApiResponseCallback() {
                                @Override
                                public void onResponse(ApiInvoker.ApiResponse response) throws ApiException {
                                    if(response.status == 200) {
                                        try {
                                            GroupNumberOfModelGroupidsResponse out = null;
                                            out = (GroupNumberOfModelGroupidsResponse)ApiInvoker.deserialize(response.response,
                                                                                                             "", GroupNumberOfModelGroupidsResponse.class);
                                            if(callback != null) {
                                                callback.onAckReceived(out, 0, response.requestID, errResponse);
                                            }
                                        } catch (ApiException exception) {
                                            throw exception;
                                        }
                                    } else {
                                        // A non-200 linked reply yields a null count result, so
                                        // callers must check the code before using the payload.
                                        if(callback != null) {
                                            callback.onAckReceived(null, response.status, response.requestID, errResponse);
                                        }
                                    }
                                }
                            });
                        } catch (ApiException exception) {
                            throw exception;
                        }
                    } else if(response.status == 200) {
                        try {
                            // Decoding runs before the null check on callback, so an ApiException
                            // from decoding is thrown even when no callback was given.
                            GroupNumberOfModelGroupidsResponse out = null;
                            out = (GroupNumberOfModelGroupidsResponse)ApiInvoker.deserialize(response.response,
                                                                                             "", GroupNumberOfModelGroupidsResponse.class);
                            if(callback != null) {
                                callback.onAckReceived(out, 0, response.requestID, err);
                            }
                        } catch (ApiException exception) {
                            throw exception;
                        }
                    }
                }
            });
            return requestId;
        } catch (ApiException exception) {
            throw exception;
        }
    }
    /**
     * @param deviceId ID of the device to perform the operation on
     * @param appCode The application code in the API key
     * @param multiple If set, sent as the "multiple" query parameter; a value above 1
     *                 makes the linked responses be collected from several devices
     */
    public int setModelGroupid (String tenantId, String siteId, String meshId, String deviceId, String appCode, Integer multiple, Integer repeats,
                                GroupSetModelGroupidRequest body
                                ,RequestSentCallback requestSentCallback
                                ,GroupModelGroupidResponseCallback callback
                                )throws ApiException {

        // Sends set_model_groupid with a GroupSetModelGroupidRequest body. Its reply decodes into
        // the same GroupModelGroupidResponse type and callback interface as getModelGroupid, so
        // one callback implementation can serve both.
        ApiInvoker apiInvoker = ApiInvoker.getInstance();
        String host = Config.getCNCServerUrl();
        // create path and map variables
        String path = "/tenants/{tenant_id}/sites/{site_id}/meshes/{mesh_id}/devices/{device_id}/models/group/messages/set_model_groupid"
                .replaceAll("\\{format\\}", "json")
                .replaceAll("\\{" + "tenant_id" + "}", (apiInvoker
                              .escapeString(tenantId.toString())))
                .replaceAll("\\{" + "site_id" + "}", (apiInvoker
                              .escapeString(siteId.toString())))
                .replaceAll("\\{" + "mesh_id" + "}", (apiInvoker
                              .escapeString(meshId.toString())))
                .replaceAll("\\{" + "device_id" + "}", (apiInvoker
                              .escapeString(deviceId.toString())));
        String contentType = "application/vnd.csrmesh.vd07r24+json";
        String content_type_template = "{mediaType=" + contentType + "}";
        String responseContentType = content_type_template.replaceAll("mediaType=", "").replaceAll("\\{", "").replaceAll("\\}", "");

        // query params
        Map<String, String> queryParams = new HashMap<String, String>();
        Map<String, String> headerParams = new HashMap<String, String>();
        if (!"null".equals(String.valueOf(multiple)) && null != multiple)
            queryParams.put("multiple", multiple.toString());
        if (!"null".equals(String.valueOf(repeats)) && null != repeats)
            queryParams.put("repeats", repeats.toString());


        headerParams.put("CsrmeshApplicationCode", appCode);

        headerParams.put("Accept", responseContentType);

        String ackParam = queryParams.get("ack");
        boolean isAck = (ackParam != null && ackParam.equals("true"));
        boolean isAckSet = queryParams.get("ack") != null;
        // The value is fixed when the request is built, so the follow-up on a 202 uses the
        // multiple given to this call.
        Boolean isMultiple = multiple != null && multiple > 1;

        try {
            // The body object is passed to invokeAPI as given, with no null check here.
            int requestId = apiInvoker.invokeAPI(host, path, "POST", queryParams, body, headerParams, responseContentType, new ApiInvoker.ApiResponseCallback() {
                @Override
                public void onResponse(ApiInvoker.ApiResponse response) throws ApiException {
                    ErrorResponse err = null;
                    if (response.errResponse != null) {
                        err = (ErrorResponse) ApiInvoker.deserialize(response.errResponse,"ErrorResponse", ErrorResponse.class);
                    }

                    // requestSentCallback gets 0 on accepted sends and the HTTP status otherwise,
                    // so callers test for 0, not 200.
                    if(response.status != 200  && response.status != 202) {
                        if(requestSentCallback != null) {
                            requestSentCallback.onRequestSent(response.status, response.requestID, err);
                        }
                    } else if(isAckSet && !isAck) {
                        if(requestSentCallback != null) {
                            requestSentCallback.onRequestSent(0, response.requestID, err);
                        }
                    } else if(response.status == 202){
                        if(requestSentCallback != null) {
                            requestSentCallback.onRequestSent(0, response.requestID, err);
                        }
                        try {
                            final ErrorResponse errResponse = err;
                            ResponseLink link = null;
                            link = (ResponseLink) ApiInvoker.deserialize(response.response, "", ResponseLink.class);
                            // In this inner callback, response is the follow-up reply and shadows
                            // the outer one, so the first response's status is no longer visible
                            // here.
                            ResponseLinkHandler.getInstance().responseWithApiClient(apiInvoker, host, responseContentType, headerParams, isMultiple, link, response.requestID, new ApiInvoker.ApiResponseCallback() {
                                @Override
                                public void onResponse(ApiInvoker.ApiResponse response) throws ApiException {
                                    if(response.status == 200) {
                                        try {
                                            GroupModelGroupidResponse out = null;
                                            out = (GroupModelGroupidResponse)ApiInvoker.deserialize(response.response,
                                                                                                    "", GroupModelGroupidResponse.class);
                                            if(callback != null) {
                                                callback.onAckReceived(out, 0, response.requestID, errResponse);
                                            }
                                        } catch (ApiException exception) {
                                            throw exception;
                                        }
                                    } else {
                                        if(callback != null) {
                                            callback.onAckReceived(null, response.status, response.requestID, errResponse);
                                        }
                                    }
                                }
                            });
                        } catch (ApiException exception) {
                            throw exception;
                        }
                    } else if(response.status == 200) {
                        try {
                            // The direct 200 path decodes into the same result type as the linked
                            // path, so callback sees one shape either way.
                            GroupModelGroupidResponse out = null;
                            out = (GroupModelGroupidResponse)ApiInvoker.deserialize(response.response,
                                                                                    "", GroupModelGroupidResponse.class);
                            if(callback != null) {
                                callback.onAckReceived(out, 0, response.requestID, err);
                            }
                        } catch (ApiException exception) {
                            throw exception;
                        }
                    }
                }
            });
            return requestId;
        } catch (ApiException exception) {
            throw exception;
        }
    }
}
