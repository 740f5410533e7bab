/*
 * Sends a ping message to one mesh device as an HTTP POST through the shared ApiInvoker and
 * reports the outcome through callbacks. The path is filled from the four ids, optional counts go
 * in the query, and the response callback separates an immediate 200 result from a 202 that
 * ResponseLinkHandler must follow before the ping reply reaches ackCallback.
 */
package com.calterex.internal.mesh.client.api;

import com.calterex.internal.mesh.client.api.common.Config;
import com.calterex.internal.mesh.client.api.model.ErrorResponse;
import com.calterex.internal.mesh.client.api.model.PingRequestRequest;
import com.calterex.internal.mesh.client.api.model.PingResponseResponse;
import com.calterex.internal.mesh.client.api.model.PingResponseResponseCallback;
import com.calterex.internal.mesh.client.api.model.RequestSentCallback;
import com.calterex.internal.mesh.client.api.model.ResponseLink;
import com.calterex.internal.mesh.client.impl.ApiInvoker;
import com.calterex.internal.mesh.client.impl.ResponseLinkHandler;

import java.util.HashMap;
import java.util.Map;

public class PingModelApi {

    /**
     * Returns the int from invokeAPI, while the outcome arrives later through the two callbacks.
     * Either callback may be null and is then skipped. The four ids must be non-null because
     * toString is called on each.
     */
    public int request (String tenant_id, String site_id, String mesh_id, String device_id, final String csrmeshApplicationCode, final Integer multiple, final Integer repeats, final PingRequestRequest request, final RequestSentCallback sentCallback, final PingResponseResponseCallback ackCallback) throws ApiException {

        ApiInvoker apiInvoker = ApiInvoker.getInstance();

        String cncServer = Config.getCNCServerUrl();

        String path = "/tenants/{tenant_id}/sites/{site_id}/meshes/{mesh_id}/devices/{device_id}/models/ping/messages/request".replaceAll("\\{format\\}","json");
        path = path.replaceAll("\\{" + "tenant_id" + "\\}", apiInvoker.escapeString(tenant_id.toString()));
        path = path.replaceAll("\\{" + "site_id" + "\\}", apiInvoker.escapeString(site_id.toString()));
        path = path.replaceAll("\\{" + "mesh_id" + "\\}", apiInvoker.escapeString(mesh_id.toString()));
        path = path.replaceAll("\\{" + "device_id" + "\\}", apiInvoker.escapeString(device_id.toString()));

        // query params
        Map<String, String> queryParams = new HashMap<String, String>();
        Map<String, String> headerParams = new HashMap<String, String>();

        // String.valueOf on a null Integer gives the text "null", so a null multiple is left out
        // of the query, while 3 is sent as multiple=3.
        if (!"null".equals(String.valueOf(multiple)))
            queryParams.put("multiple", String.valueOf(multiple));
        if (!"null".equals(String.valueOf(repeats)))
            queryParams.put("repeats", String.valueOf(repeats));

        headerParams.put("CsrmeshApplicationCode", csrmeshApplicationCode);
        // Removing "mediaType=" and both braces leaves just the media type, used both as this
        // header and as acceptHeader for the follow-up fetch.
        headerParams.put("Accept", "{mediaType=application/vnd.csrmesh.vd07r24+json}".replaceAll("mediaType=","").replaceAll("\\{","").replaceAll("\\}",""));
        final String acceptHeader = "{mediaType=application/vnd.csrmesh.vd07r24+json}".replaceAll("mediaType=","").replaceAll("\\{","").replaceAll("\\}","");

        // No "ack" key is ever put in queryParams here, so both flags are false and the
        // ack-disabled branch below cannot run for a ping.
        final boolean isAck = queryParams.get("ack") != null && queryParams.get("ack").equals("true");
        final boolean isAckPresent = queryParams.get("ack") != null;

        // Only counts above one set this, so null or 1 gives false and 2 gives true.
        final Boolean isMultiple = multiple != null && multiple > 1;

        ApiInvoker.ApiResponseCallback callback = new ApiInvoker.ApiResponseCallback() {
            @Override
            public void onResponse(ApiInvoker.ApiResponse apiResponse) throws ApiException {
                ErrorResponse errorResponse = null;
                // An error body is decoded once and handed to every callback below, successful
                // ones included.
                if (apiResponse.errResponse != null) {
                    errorResponse = (ErrorResponse)ApiInvoker.deserialize(apiResponse.errResponse,  "ErrorResponse", ErrorResponse.class);
                }

                // Any status other than 200 or 202 goes to the final else, which passes that
                // status to sentCallback and never calls ackCallback.
                if((apiResponse.status == 200 || apiResponse.status == 202)) {
                    if(isAckPresent && !isAck) {
                        if(sentCallback!=null)
                            sentCallback.onRequestSent(0, apiResponse.requestID, errorResponse);
                    }else if(apiResponse.status == 202) {
                        if(sentCallback!=null)
                            sentCallback.onRequestSent(0, apiResponse.requestID, errorResponse);

                        ResponseLink responseLink = (ResponseLink)ApiInvoker.deserialize(apiResponse.response,  "", ResponseLink.class);
                        // errorResponse is assigned twice, so it is not effectively final; this
                        // copy lets the inner callback capture it.
                        final ErrorResponse finalErrorResponse = errorResponse;
                        ResponseLinkHandler.getInstance().responseWithApiClient(apiInvoker, cncServer, acceptHeader, headerParams, isMultiple, responseLink, apiResponse.requestID, new ApiInvoker.ApiResponseCallback() {
                            @Override
                            public void onResponse(ApiInvoker.ApiResponse apiResponse) throws ApiException {
                                // A follow-up 200 yields a decoded result with code 0; any other
                                // status reaches ackCallback as a null result with that status.
                                if(apiResponse.status == 200) {
                                    PingResponseResponse responseAck = (PingResponseResponse) ApiInvoker.deserialize(apiResponse.response, "", PingResponseResponse.class);
                                    if(ackCallback!=null)
                                        ackCallback.onAckReceived(responseAck, 0, apiResponse.requestID, finalErrorResponse);
                                }else {
                                    if(ackCallback!=null)
                                        ackCallback.onAckReceived(null, apiResponse.status, apiResponse.requestID, finalErrorResponse);
                                }
                            }
                        });
                    }else if(apiResponse.status == 200) {
                        // A direct 200 already carries the ping result, so it goes straight to
                        // ackCallback and sentCallback is not called.
                        PingResponseResponse responseAck = (PingResponseResponse) ApiInvoker.deserialize(apiResponse.response, "", PingResponseResponse.class);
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
            return apiInvoker.invokeAPI (cncServer, path, "POST",  queryParams,  request, headerParams, acceptHeader, callback);
        } catch (ApiException ex) {
            throw ex;
        }
    }

}
