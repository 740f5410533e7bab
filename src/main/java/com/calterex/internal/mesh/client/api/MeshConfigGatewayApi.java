/*
 * Talks to the config server for gateway tasks: starting a new-device broadcast, polling its
 * status, reading the gateway profile and deleting a mesh. Each method sends one request through
 * the ApiInvoker singleton, with the application code and the config media type as headers. It
 * returns the request id at once and later reports through a single callback. Statuses 200, 201,
 * 202 and 204 count as success and reach the callback with code 0, and any other status is passed
 * on as the code. No reply here is followed through a link.
 */
package com.calterex.internal.mesh.client.api;

import com.calterex.internal.mesh.client.api.common.Config;
import com.calterex.internal.mesh.client.api.model.AssociationStatusLink;
import com.calterex.internal.mesh.client.api.model.AssociationStatusLinkCallback;
import com.calterex.internal.mesh.client.api.model.ErrorResponse;
import com.calterex.internal.mesh.client.api.model.GetGatewayProfileResponse;
import com.calterex.internal.mesh.client.api.model.GetGatewayProfileResponseCallback;
import com.calterex.internal.mesh.client.api.model.NewDeviceBroadCastStatusResponse;
import com.calterex.internal.mesh.client.api.model.NewDeviceBroadCastStatusResponseCallback;
import com.calterex.internal.mesh.client.api.model.RequestCompleteCallback;
import com.calterex.internal.mesh.client.impl.ApiInvoker;

import java.util.HashMap;
import java.util.Map;

/**
 * Holds no fields; each method reads the config server URL from Config when called, a different
 * getter from the one the mesh device calls use.
 */
public class MeshConfigGatewayApi {

    /**
     * @param appCode The application code in the API key
     */
    public int newDeviceBroadcast (String appCode
                                   ,AssociationStatusLinkCallback callback
                                   )throws ApiException {

        // Sends a body-less POST to start the broadcast; the reply, if any, is decoded as an
        // AssociationStatusLink and given to callback.
        ApiInvoker apiInvoker = ApiInvoker.getInstance();
        String host = Config.getCONFIGServerUrl();
        // create path and map variables
        String path = "/gateways/masp/new_device_broadcast"
                .replaceAll("\\{format\\}", "json");
        // Config-server media type; it differs from the device-message type used for mesh device
        // calls.
        String contentType = "application/vnd.csrmesh.config.v1+json";
        String content_type_template = "{mediaType=" + contentType + "}";
        String responseContentType = content_type_template.replaceAll("mediaType=", "").replaceAll("\\{", "").replaceAll("\\}", "");

        // query params
        Map<String, String> queryParams = new HashMap<String, String>();
        Map<String, String> headerParams = new HashMap<String, String>();

        // No ID goes into the path, so appCode is the only caller input sent with this request.
        headerParams.put("CsrmeshApplicationCode", appCode);

        headerParams.put("Accept", responseContentType);

        try {
            // The body is null and the content type is an empty string, so invokeAPI adds no
            // Content-Type header; the Accept header still carries the media type.
            int requestId = apiInvoker.invokeAPI(host, path, "POST", queryParams, null, headerParams, "", new ApiInvoker.ApiResponseCallback() {
                @Override
                public void onResponse(ApiInvoker.ApiResponse response) throws ApiException {
                    ErrorResponse err = null;
                    if (response.errResponse != null) {
                        err = (ErrorResponse) ApiInvoker.deserialize(response.errResponse,"ErrorResponse", ErrorResponse.class);
                    }

                    // 201, 202 and 204 are accepted as well as 200, and all four give code 0, so
                    // the caller cannot tell from the code which one came back.
                    if(response.status == 200  || response.status == 201  || response.status == 202  || response.status == 204) {
                        try {
                            AssociationStatusLink out = null;
                            // An empty body, as a 204 has, leaves out as null, so code 0 with a
                            // null payload is a normal success: status 204 with body "" gives
                            // onAckReceived(null, 0, id, err).
                            if(response.response.length() > 0) {
                                out = (AssociationStatusLink)ApiInvoker.deserialize(response.response,
                                                                                    "", AssociationStatusLink.class);
                            }
                            if(callback != null) {
                                callback.onAckReceived(out, 0, response.requestID, err);
                            }
                        } catch (ApiException exception) {
                            throw exception;
                        }
                    } else {
                        // Failures reach the same callback with a null payload and the HTTP
                        // status, so a 401 gives (null, 401, id, err).
                        if(callback != null) {
                            callback.onAckReceived(null, response.status, response.requestID, err);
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
     * @param appCode The application code in the API key
     */
    public int statusNewDeviceBroadcast (String appCode
                                         ,NewDeviceBroadCastStatusResponseCallback callback
                                         )throws ApiException {

        // GET for the state of the broadcast started by newDeviceBroadcast. The two calls are
        // independent here, and nothing stops a poll before any broadcast was started.
        ApiInvoker apiInvoker = ApiInvoker.getInstance();
        String host = Config.getCONFIGServerUrl();
        // create path and map variables
        String path = "/gateways/masp/new_device_broadcast/status"
                .replaceAll("\\{format\\}", "json");
        String contentType = "application/vnd.csrmesh.config.v1+json";
        String content_type_template = "{mediaType=" + contentType + "}";
        String responseContentType = content_type_template.replaceAll("mediaType=", "").replaceAll("\\{", "").replaceAll("\\}", "");

        // query params
        Map<String, String> queryParams = new HashMap<String, String>();
        Map<String, String> headerParams = new HashMap<String, String>();

        headerParams.put("CsrmeshApplicationCode", appCode);

        headerParams.put("Accept", responseContentType);

        try {
            int requestId = apiInvoker.invokeAPI(host, path, "GET", queryParams, null, headerParams, "", new ApiInvoker.ApiResponseCallback() {
                @Override
                public void onResponse(ApiInvoker.ApiResponse response) throws ApiException {
                    ErrorResponse err = null;
                    if (response.errResponse != null) {
                        err = (ErrorResponse) ApiInvoker.deserialize(response.errResponse,"ErrorResponse", ErrorResponse.class);
                    }

                    if(response.status == 200  || response.status == 201  || response.status == 202  || response.status == 204) {
                        try {
                            NewDeviceBroadCastStatusResponse out = null;
                            // A success status with no body still calls back, with a null
                            // NewDeviceBroadCastStatusResponse.
                            if(response.response.length() > 0) {
                                out = (NewDeviceBroadCastStatusResponse)ApiInvoker.deserialize(response.response,
                                                                                               "", NewDeviceBroadCastStatusResponse.class);
                            }
                            if(callback != null) {
                                callback.onAckReceived(out, 0, response.requestID, err);
                            }
                        } catch (ApiException exception) {
                            throw exception;
                        }
                    } else {
                        // The payload is null on failure, so the status code is the only signal of
                        // what went wrong besides err.
                        if(callback != null) {
                            callback.onAckReceived(null, response.status, response.requestID, err);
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
     * @param appCode The application code in the API key
     */
    public int gatewayProfile (String appCode
                               ,GetGatewayProfileResponseCallback callback
                               )throws ApiException {

        // Reads the gateway profile with a GET; success and failure follow the same four-status
        // rule as the broadcast calls.
        ApiInvoker apiInvoker = ApiInvoker.getInstance();
        String host = Config.getCONFIGServerUrl();
        // create path and map variables
        String path = "/gateways/profile"
                .replaceAll("\\{format\\}", "json");
        String contentType = "application/vnd.csrmesh.config.v1+json";
        String content_type_template = "{mediaType=" + contentType + "}";
        String responseContentType = content_type_template.replaceAll("mediaType=", "").replaceAll("\\{", "").replaceAll("\\}", "");

        // query params
        Map<String, String> queryParams = new HashMap<String, String>();
        Map<String, String> headerParams = new HashMap<String, String>();

        headerParams.put("CsrmeshApplicationCode", appCode);

        headerParams.put("Accept", responseContentType);

        try {
            int requestId = apiInvoker.invokeAPI(host, path, "GET", queryParams, null, headerParams, "", new ApiInvoker.ApiResponseCallback() {
                @Override
                public void onResponse(ApiInvoker.ApiResponse response) throws ApiException {
                    ErrorResponse err = null;
                    if (response.errResponse != null) {
                        err = (ErrorResponse) ApiInvoker.deserialize(response.errResponse,"ErrorResponse", ErrorResponse.class);
                    }

                    if(response.status == 200  || response.status == 201  || response.status == 202  || response.status == 204) {
                        try {
                            GetGatewayProfileResponse out = null;
                            // Decoding happens only for a non-empty body. A decode failure throws
                            // ApiException out of onResponse, and callback is not called.
                            if(response.response.length() > 0) {
                                out = (GetGatewayProfileResponse)ApiInvoker.deserialize(response.response,
                                                                                        "", GetGatewayProfileResponse.class);
                            }
                            if(callback != null) {
                                callback.onAckReceived(out, 0, response.requestID, err);
                            }
                        } catch (ApiException exception) {
                            throw exception;
                        }
                    } else {
                        if(callback != null) {
                            callback.onAckReceived(null, response.status, response.requestID, err);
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
     * @param appCode The application code in the API key
     * @param meshId ID of the mesh to remove
     */
    public int removeNetwork (String appCode, String meshId
                              ,RequestCompleteCallback callback
                              )throws ApiException {

        // Deletes one mesh by ID. meshId must be non-null, because meshId.toString() runs while
        // the path is built.
        ApiInvoker apiInvoker = ApiInvoker.getInstance();
        String host = Config.getCONFIGServerUrl();
        // create path and map variables
        String path = "/meshes/{mesh_id}"
                .replaceAll("\\{format\\}", "json")
                .replaceAll("\\{" + "mesh_id" + "}", (apiInvoker
                              .escapeString(meshId.toString())));
        String contentType = "application/vnd.csrmesh.config.v1+json";
        String content_type_template = "{mediaType=" + contentType + "}";
        String responseContentType = content_type_template.replaceAll("mediaType=", "").replaceAll("\\{", "").replaceAll("\\}", "");

        // query params
        Map<String, String> queryParams = new HashMap<String, String>();
        Map<String, String> headerParams = new HashMap<String, String>();

        headerParams.put("CsrmeshApplicationCode", appCode);

        headerParams.put("Accept", responseContentType);

        try {
            int requestId = apiInvoker.invokeAPI(host, path, "DELETE", queryParams, null, headerParams, "", new ApiInvoker.ApiResponseCallback() {
                @Override
                public void onResponse(ApiInvoker.ApiResponse response) throws ApiException {
                    ErrorResponse err = null;
                    if (response.errResponse != null) {
                        err = (ErrorResponse) ApiInvoker.deserialize(response.errResponse,"ErrorResponse", ErrorResponse.class);
                    }

                    // This callback carries no payload, only a code: the HTTP status for any
                    // failure, so a 404 gives onRequestCompleted(404, id, err).
                    if(response.status != 200  && response.status != 201  && response.status != 202  && response.status != 204) {
                        if(callback != null) {
                            callback.onRequestCompleted(response.status, response.requestID, err);
                        }
                    } else if(response.status == 201) {
                        // Each of the four success statuses maps to code 0; the separate branches
                        // give the same result, so their order has no effect.
                        if(callback != null) {
                            callback.onRequestCompleted(0, response.requestID, err);
                        }
                    } else if(response.status == 204) {
                        if(callback != null) {
                            callback.onRequestCompleted(0, response.requestID, err);
                        }
                    } else if(response.status == 200) {
                        if(callback != null) {
                            callback.onRequestCompleted(0, response.requestID, err);
                        }
                    } else if(response.status == 202) {
                        if(callback != null) {
                            callback.onRequestCompleted(0, response.requestID, err);
                        }
                    }
                }
            });
            // The id is returned before the delete finishes; completion is known only from
            // onRequestCompleted.
            return requestId;
        } catch (ApiException exception) {
            throw exception;
        }
    }
}
