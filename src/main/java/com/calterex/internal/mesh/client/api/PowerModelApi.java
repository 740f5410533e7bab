/*
 * Sends power-model messages to one mesh device: reading the current state, setting it from a
 * request body, and toggling it. Each method builds the same kind of call. It fills the device
 * path from tenant, site, mesh and device ids, adds only the non-null optional query values, and
 * sets the application-code and Accept headers. Then it posts through the shared ApiInvoker with a
 * callback that sorts the reply by status. A 202 reply is followed through ResponseLinkHandler
 * before the decoded PowerStateResponse reaches ackCallback. A 200 reply is decoded at once. When
 * the caller passed ack=false, only the send is reported.
 */
package com.calterex.internal.mesh.client.api;

import com.calterex.internal.mesh.client.api.common.Config;
import com.calterex.internal.mesh.client.api.model.ErrorResponse;
import com.calterex.internal.mesh.client.api.model.PowerSetStateRequest;
import com.calterex.internal.mesh.client.api.model.PowerStateResponse;
import com.calterex.internal.mesh.client.api.model.PowerStateResponseCallback;
import com.calterex.internal.mesh.client.api.model.RequestSentCallback;
import com.calterex.internal.mesh.client.api.model.ResponseLink;
import com.calterex.internal.mesh.client.impl.ApiInvoker;
import com.calterex.internal.mesh.client.impl.ResponseLinkHandler;

import java.util.HashMap;
import java.util.Map;

public class PowerModelApi {

    /**
     * Posts a get_state message with no body and returns the int from invokeAPI; the power state
     * arrives later through ackCallback. The four ids must be non-null, since each is dereferenced
     * with toString. Null callbacks are simply skipped.
     */
    public int getState (String tenant_id, String site_id, String mesh_id, String device_id, final String csrmeshApplicationCode, final Integer multiple, final Integer repeats, final RequestSentCallback sentCallback, final PowerStateResponseCallback ackCallback) throws ApiException {
        ApiInvoker apiInvoker = ApiInvoker.getInstance();

        String cncServer = Config.getCNCServerUrl();
        // The template has no {format} token, so this replace leaves it as written; the braces
        // around each id name are escaped because replaceAll treats its first argument as a
        // regular expression.
        String path = "/tenants/{tenant_id}/sites/{site_id}/meshes/{mesh_id}/devices/{device_id}/models/power/messages/get_state".replaceAll("\\{format\\}","json");
        path = path.replaceAll("\\{" + "tenant_id" + "\\}", apiInvoker.escapeString(tenant_id.toString()));
        path = path.replaceAll("\\{" + "site_id" + "\\}", apiInvoker.escapeString(site_id.toString()));
        path = path.replaceAll("\\{" + "mesh_id" + "\\}", apiInvoker.escapeString(mesh_id.toString()));
        path = path.replaceAll("\\{" + "device_id" + "\\}", apiInvoker.escapeString(device_id.toString()));

        // query params
        Map<String, String> queryParams = new HashMap<String, String>();
        Map<String, String> headerParams = new HashMap<String, String>();

        // A null Integer prints as "null" through String.valueOf, which is how absent counts are
        // kept out of the query map; repeats=2 would be sent as "2".
        if (!"null".equals(String.valueOf(multiple)))
            queryParams.put("multiple", String.valueOf(multiple));
        if (!"null".equals(String.valueOf(repeats)))
            queryParams.put("repeats", String.valueOf(repeats));

        headerParams.put("CsrmeshApplicationCode", csrmeshApplicationCode);
        // After the three replacements only the bare media type remains between where the braces
        // were; the same string is kept in acceptHeader for the follow-up request.
        headerParams.put("Accept", "{mediaType=application/vnd.csrmesh.vd07r24+json}".replaceAll("mediaType=","").replaceAll("\\{","").replaceAll("\\}",""));
        final String acceptHeader = "{mediaType=application/vnd.csrmesh.vd07r24+json}".replaceAll("mediaType=","").replaceAll("\\{","").replaceAll("\\}","");

        // getState takes no ack argument, so queryParams never holds "ack" and both flags stay
        // false; the ack-disabled branch is unreachable for this call.
        final boolean isAck = queryParams.get("ack") != null && queryParams.get("ack").equals("true");
        final boolean isAckPresent = queryParams.get("ack") != null;

        // True only for a count of at least 2; null and 1 both give false, and the flag tells
        // ResponseLinkHandler how to follow the link.
        final Boolean isMultiple = multiple != null && multiple > 1;

        ApiInvoker.ApiResponseCallback callback = new ApiInvoker.ApiResponseCallback() {
            @Override
            public void onResponse(ApiInvoker.ApiResponse apiResponse) throws ApiException {

                // Whatever the status, a present error body is decoded here and passed along with
                // every callback.
                ErrorResponse errorResponse = null;
                if (apiResponse.errResponse != null) {
                    errorResponse = (ErrorResponse) ApiInvoker.deserialize(apiResponse.errResponse, "ErrorResponse", ErrorResponse.class);
                }

                // Only 200 and 202 count as accepted. Every other status ends in the else at the
                // bottom, where sentCallback gets the raw status and no ack follows.
                if((apiResponse.status == 200 || apiResponse.status == 202)){
                    if(isAckPresent && !isAck) {
                        if(sentCallback!=null)
                            sentCallback.onRequestSent(0, apiResponse.requestID, errorResponse);
                    }else if(apiResponse.status == 202) {
                        // For 202 the send is confirmed with code 0 before the link is followed,
                        // so sentCallback always fires ahead of ackCallback in this path.
                        if(sentCallback!=null)
                            sentCallback.onRequestSent(0, apiResponse.requestID, errorResponse);

                        // The 202 body is a ResponseLink rather than a power state; the handler
                        // fetches the real reply using the same server, Accept type and headers as
                        // the original call.
                        ResponseLink responseLink = (ResponseLink) ApiInvoker.deserialize(apiResponse.response, "", ResponseLink.class);
                        // A final copy is needed for capture by the inner class, because
                        // errorResponse itself is reassigned above.
                        final ErrorResponse finalErrorResponse = errorResponse;
                        ResponseLinkHandler.getInstance().responseWithApiClient(apiInvoker, cncServer, acceptHeader, headerParams, isMultiple, responseLink, apiResponse.requestID, new ApiInvoker.ApiResponseCallback() {
                            @Override
                            public void onResponse(ApiInvoker.ApiResponse apiResponse) throws ApiException {
                                // Status 200 on the followed link is the only case decoded as a
                                // PowerStateResponse; other statuses give ackCallback a null state
                                // plus that status.
                                if(apiResponse.status == 200) {
                                    PowerStateResponse responseAck = (PowerStateResponse) ApiInvoker.deserialize(apiResponse.response, "", PowerStateResponse.class);
                                    if(ackCallback!=null)
                                        ackCallback.onAckReceived(responseAck, 0, apiResponse.requestID, finalErrorResponse);
                                }else {
                                    if(ackCallback!=null)
                                        ackCallback.onAckReceived(null, apiResponse.status, apiResponse.requestID, finalErrorResponse);
                                }
                            }
                        });
                    }else if(apiResponse.status == 200) {
                        // A plain 200 answer already holds the state, so ackCallback is called
                        // directly with code 0 and sentCallback is not called.
                        PowerStateResponse responseAck = (PowerStateResponse) ApiInvoker.deserialize(apiResponse.response, "", PowerStateResponse.class);
                        if(ackCallback!=null)
                            ackCallback.onAckReceived(responseAck, 0, apiResponse.requestID, errorResponse);
                    }

                }else {
                    if(sentCallback!=null)
                        sentCallback.onRequestSent(apiResponse.status, apiResponse.requestID, errorResponse);
                }
            }
        };

        try {
            // Exceptions thrown by invokeAPI reach the caller unchanged.
            return apiInvoker.invokeAPI (cncServer, path, "POST",  queryParams,  null, headerParams, acceptHeader, callback);
        } catch (ApiException ex) {
            throw ex;
        }
    }

    /**
     * Posts set_state with the given request as the body and returns the int from invokeAPI.
     * Unlike getState it accepts ack, which decides whether a reply from the device is waited for.
     * The ids must be non-null.
     */
    public int setState (String tenant_id, String site_id, String mesh_id, String device_id, final String csrmeshApplicationCode, final Integer multiple, final Integer repeats, final Boolean ack, final PowerSetStateRequest request, final RequestSentCallback sentCallback, final PowerStateResponseCallback ackCallback) throws ApiException {
        ApiInvoker apiInvoker = ApiInvoker.getInstance();

        String cncServer = Config.getCNCServerUrl();

        String path = "/tenants/{tenant_id}/sites/{site_id}/meshes/{mesh_id}/devices/{device_id}/models/power/messages/set_state".replaceAll("\\{format\\}","json");
        path = path.replaceAll("\\{" + "tenant_id" + "\\}", apiInvoker.escapeString(tenant_id.toString()));
        path = path.replaceAll("\\{" + "site_id" + "\\}", apiInvoker.escapeString(site_id.toString()));
        path = path.replaceAll("\\{" + "mesh_id" + "\\}", apiInvoker.escapeString(mesh_id.toString()));
        path = path.replaceAll("\\{" + "device_id" + "\\}", apiInvoker.escapeString(device_id.toString()));

        // query params
        Map<String, String> queryParams = new HashMap<String, String>();
        Map<String, String> headerParams = new HashMap<String, String>();

        if (!"null".equals(String.valueOf(multiple)))
            queryParams.put("multiple", String.valueOf(multiple));
        if (!"null".equals(String.valueOf(repeats)))
            queryParams.put("repeats", String.valueOf(repeats));
        // A null ack is left out; true and false are sent as the text "true" and "false".
        if (!"null".equals(String.valueOf(ack)))
            queryParams.put("ack", String.valueOf(ack));

        headerParams.put("CsrmeshApplicationCode", csrmeshApplicationCode);
        headerParams.put("Accept", "{mediaType=application/vnd.csrmesh.vd07r24+json}".replaceAll("mediaType=","").replaceAll("\\{","").replaceAll("\\}",""));
        final String acceptHeader = "{mediaType=application/vnd.csrmesh.vd07r24+json}".replaceAll("mediaType=","").replaceAll("\\{","").replaceAll("\\}","");

        // isAck is true only for ack=true; isAckPresent is true for either true or false, so
        // together they single out an explicit ack=false.
        final boolean isAck = queryParams.get("ack") != null && queryParams.get("ack").equals("true");
        final boolean isAckPresent = queryParams.get("ack") != null;

        final Boolean isMultiple = multiple != null && multiple > 1;

        ApiInvoker.ApiResponseCallback callback = new ApiInvoker.ApiResponseCallback() {
            @Override
            public void onResponse(ApiInvoker.ApiResponse apiResponse) throws ApiException {
                ErrorResponse errorResponse = null;
                if (apiResponse.errResponse != null) {
                    errorResponse = (ErrorResponse)ApiInvoker.deserialize(apiResponse.errResponse,  "ErrorResponse", ErrorResponse.class);
                }

                if((apiResponse.status == 200 || apiResponse.status == 202)){
                    // With ack=false and status 200 or 202, the call only reports the send with
                    // code 0; no link is followed and ackCallback is never called.
                    if(isAckPresent && !isAck) {
                        if(sentCallback!=null)
                            sentCallback.onRequestSent(0, apiResponse.requestID, errorResponse);
                    }else if(apiResponse.status == 202) {
                        // With ack true or absent, a 202 first confirms the send with code 0 and
                        // then waits for the device reply through the link.
                        if(sentCallback!=null)
                            sentCallback.onRequestSent(0, apiResponse.requestID, errorResponse);

                        ResponseLink responseLink = (ResponseLink)ApiInvoker.deserialize(apiResponse.response,  "", ResponseLink.class);
                        final ErrorResponse finalErrorResponse = errorResponse;
                        // headerParams and acceptHeader are shared with the follow-up request, so
                        // the application code travels with it too.
                        ResponseLinkHandler.getInstance().responseWithApiClient(apiInvoker, cncServer, acceptHeader, headerParams, isMultiple, responseLink, apiResponse.requestID, new ApiInvoker.ApiResponseCallback() {
                            @Override
                            public void onResponse(ApiInvoker.ApiResponse apiResponse) throws ApiException {
                                // Only a 200 on the link is decoded; any other status reaches
                                // ackCallback as a null state with that status.
                                if(apiResponse.status == 200) {
                                    PowerStateResponse responseAck = (PowerStateResponse) ApiInvoker.deserialize(apiResponse.response, "", PowerStateResponse.class);
                                    if(ackCallback!=null)
                                        ackCallback.onAckReceived(responseAck, 0, apiResponse.requestID, finalErrorResponse);
                                }else {
                                    if(ackCallback!=null)
                                        ackCallback.onAckReceived(null, apiResponse.status, apiResponse.requestID, finalErrorResponse);
                                }
                            }
                        });
                    }else if(apiResponse.status == 200) {
                        // A 200 while ack is true or absent is already the answer, so ackCallback
                        // is called with code 0 and no sent report.
                        PowerStateResponse responseAck = (PowerStateResponse) ApiInvoker.deserialize(apiResponse.response, "", PowerStateResponse.class);
                        if(ackCallback!=null)
                            ackCallback.onAckReceived(responseAck, 0, apiResponse.requestID, errorResponse);
                    }
                }else {
                    // For statuses other than 200 and 202, the failure code reaches sentCallback
                    // together with any decoded error body.
                    if(sentCallback!=null)
                        sentCallback.onRequestSent(apiResponse.status, apiResponse.requestID, errorResponse);
                }
            }
        };

        try {
            // The request object is the POST body here, unlike getState and toggleState, which
            // send null.
            return apiInvoker.invokeAPI (cncServer, path, "POST",  queryParams,  request, headerParams, acceptHeader, callback);
        } catch (ApiException ex) {
            throw ex;
        }
    }

    /**
     * Posts toggle_state with no body and returns the int from invokeAPI. Like setState it takes
     * ack, so the same three outcomes apply: send-only for ack=false, a followed link on 202, or a
     * direct state on 200. The ids must be non-null.
     */
    public int toggleState (String tenant_id, String site_id, String mesh_id, String device_id, final String csrmeshApplicationCode, final Integer multiple, final Integer repeats, final Boolean ack, final RequestSentCallback sentCallback, final PowerStateResponseCallback ackCallback) throws ApiException {

        ApiInvoker apiInvoker = ApiInvoker.getInstance();

        String cncServer = Config.getCNCServerUrl();

        // Only the last segment differs from the other two methods. The four id replacements below
        // fill the rest of the path.
        String path = "/tenants/{tenant_id}/sites/{site_id}/meshes/{mesh_id}/devices/{device_id}/models/power/messages/toggle_state".replaceAll("\\{format\\}","json");
        path = path.replaceAll("\\{" + "tenant_id" + "\\}", apiInvoker.escapeString(tenant_id.toString()));
        path = path.replaceAll("\\{" + "site_id" + "\\}", apiInvoker.escapeString(site_id.toString()));
        path = path.replaceAll("\\{" + "mesh_id" + "\\}", apiInvoker.escapeString(mesh_id.toString()));
        path = path.replaceAll("\\{" + "device_id" + "\\}", apiInvoker.escapeString(device_id.toString()));

        // query params
        Map<String, String> queryParams = new HashMap<String, String>();
        Map<String, String> headerParams = new HashMap<String, String>();

        if (!"null".equals(String.valueOf(multiple)))
            queryParams.put("multiple", String.valueOf(multiple));
        if (!"null".equals(String.valueOf(repeats)))
            queryParams.put("repeats", String.valueOf(repeats));
        // ack is optional; passing null omits it, and the server's reply then follows the same
        // path as ack=true.
        if (!"null".equals(String.valueOf(ack)))
            queryParams.put("ack", String.valueOf(ack));

        headerParams.put("CsrmeshApplicationCode", csrmeshApplicationCode);
        headerParams.put("Accept", "{mediaType=application/vnd.csrmesh.vd07r24+json}".replaceAll("mediaType=","").replaceAll("\\{","").replaceAll("\\}",""));
        final String acceptHeader = "{mediaType=application/vnd.csrmesh.vd07r24+json}".replaceAll("mediaType=","").replaceAll("\\{","").replaceAll("\\}","");

        // For example ack=false makes isAck false and isAckPresent true, which selects the
        // send-only branch; ack=null makes both false.
        final boolean isAck = queryParams.get("ack") != null && queryParams.get("ack").equals("true");
        final boolean isAckPresent = queryParams.get("ack") != null;

        final Boolean isMultiple = multiple != null && multiple > 1;

        ApiInvoker.ApiResponseCallback callback = new ApiInvoker.ApiResponseCallback() {
            @Override
            public void onResponse(ApiInvoker.ApiResponse apiResponse) throws ApiException {
                ErrorResponse errorResponse = null;
                if (apiResponse.errResponse != null) {
                    errorResponse = (ErrorResponse)ApiInvoker.deserialize(apiResponse.errResponse,  "ErrorResponse", ErrorResponse.class);
                }

                if((apiResponse.status == 200 || apiResponse.status == 202)){
                    // An explicit ack=false ends here for both 200 and 202, with sentCallback
                    // given code 0.
                    if(isAckPresent && !isAck) {
                        if(sentCallback!=null)
                            sentCallback.onRequestSent(0, apiResponse.requestID, errorResponse);
                    }else if(apiResponse.status == 202) {
                        // On 202 the send is reported first, then the ResponseLink in the body is
                        // followed for the toggled state.
                        if(sentCallback!=null)
                            sentCallback.onRequestSent(0, apiResponse.requestID, errorResponse);

                        ResponseLink responseLink = (ResponseLink)ApiInvoker.deserialize(apiResponse.response,  "", ResponseLink.class);
                        final ErrorResponse finalErrorResponse = errorResponse;
                        // isMultiple is passed on here, so a multiple of 2 or more is handled
                        // differently by the link handler than a single message.
                        ResponseLinkHandler.getInstance().responseWithApiClient(apiInvoker, cncServer, acceptHeader, headerParams, isMultiple, responseLink, apiResponse.requestID, new ApiInvoker.ApiResponseCallback() {
                            @Override
                            public void onResponse(ApiInvoker.ApiResponse apiResponse) throws ApiException {
                                // A followed reply of 200 gives the decoded state with code 0; any
                                // other status reaches ackCallback as a null state plus that
                                // status.
                                if(apiResponse.status == 200) {
                                    PowerStateResponse responseAck = (PowerStateResponse) ApiInvoker.deserialize(apiResponse.response, "", PowerStateResponse.class);
                                    if(ackCallback!=null)
                                        ackCallback.onAckReceived(responseAck, 0, apiResponse.requestID, finalErrorResponse);
                                }else {
                                    if(ackCallback!=null)
                                        ackCallback.onAckReceived(null, apiResponse.status, apiResponse.requestID, finalErrorResponse);
                                }
                            }
                        });
                    }else if(apiResponse.status == 200) {
                        // A direct 200 is decoded at once and goes only to ackCallback.
                        PowerStateResponse responseAck = (PowerStateResponse) ApiInvoker.deserialize(apiResponse.response, "", PowerStateResponse.class);
                        if(ackCallback!=null)
                            ackCallback.onAckReceived(responseAck, 0, apiResponse.requestID, errorResponse);
                    }
                }else {
                    // Rejected requests, meaning any status besides 200 or 202, are reported once
                    // through sentCallback with that status.
                    if(sentCallback!=null)
                        sentCallback.onRequestSent(apiResponse.status, apiResponse.requestID, errorResponse);
                }
            }
        };

        try {
            // No body is sent, and an ApiException from invokeAPI propagates unchanged.
            return apiInvoker.invokeAPI (cncServer, path, "POST",  queryParams, null, headerParams, acceptHeader, callback);
        } catch (ApiException ex) {
            throw ex;
        }
    }

}
