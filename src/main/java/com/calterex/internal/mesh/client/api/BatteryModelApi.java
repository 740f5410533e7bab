/*
 * Builds and sends one battery get_state request to the server address from Config, then turns the
 * server's asynchronous reply into calls on two caller-supplied callbacks. The caller gets the
 * request id back from the call. A 200 reply carries the battery state directly. A 202 reply
 * carries a link that ResponseLinkHandler follows to fetch the state. Any other status goes to the
 * request-sent callback with that status, and an ErrorResponse parsed from the reply, if present,
 * is passed along on each callback.
 */
package com.calterex.internal.mesh.client.api;

import com.calterex.internal.mesh.client.api.common.Config;
import com.calterex.internal.mesh.client.api.model.BatteryStateResponse;
import com.calterex.internal.mesh.client.api.model.BatteryStateResponseCallback;
import com.calterex.internal.mesh.client.api.model.ErrorResponse;
import com.calterex.internal.mesh.client.api.model.RequestSentCallback;
import com.calterex.internal.mesh.client.api.model.ResponseLink;
import com.calterex.internal.mesh.client.impl.ApiInvoker;
import com.calterex.internal.mesh.client.impl.ResponseLinkHandler;

import java.util.HashMap;
import java.util.Map;

@SuppressWarnings("WeakerAccess")
public class BatteryModelApi {
    /**
     * Sends a battery get_state request and returns the request id from invokeAPI; an
     * ApiException from invokeAPI is rethrown. Results come back only through the callbacks.
     */
    public int getState(final String tenant_id, final String site_id, final String mesh_id, final String device_id, final String CsrmeshApplicationCode, final Integer multiple, final Integer repeats, final RequestSentCallback requestSentCallback, final BatteryStateResponseCallback callBackFunction)
        throws ApiException {
        // This -1 is only a starting value: it is replaced by whatever invokeAPI returns, and if
        // invokeAPI throws, the method exits by exception instead of returning it.
        int requestId = -1;

        // The shared ApiInvoker instance escapes the path ids and sends the request, and it is
        // also handed to ResponseLinkHandler for the follow-up call.
        ApiInvoker apiInvoker = ApiInvoker.getInstance();

        // create path and map variables
        String cncServerUrl = Config.getCNCServerUrl();
        String basePath = "/tenants/{tenant_id}/sites/{site_id}/meshes/{mesh_id}/devices/{device_id}/models/battery/messages/get_state";
        // Each id is escaped and put into its placeholder; calling toString on a null id throws
        // NullPointerException before anything is sent.
        String path = basePath
            .replaceAll("\\{format\\}","json")
            .replaceAll("\\{" + "tenant_id" + "\\}", apiInvoker.escapeString(tenant_id.toString()))
            .replaceAll("\\{" + "site_id" + "\\}", apiInvoker.escapeString(site_id.toString()))
            .replaceAll("\\{" + "mesh_id" + "\\}", apiInvoker.escapeString(mesh_id.toString()))
            .replaceAll("\\{" + "device_id" + "\\}", apiInvoker.escapeString(device_id.toString()));


        // query and header params
        Map<String, String> queryParams = new HashMap<String, String>();
        Map<String, String> headerParams = new HashMap<String, String>();

        // String.valueOf of a null Integer gives "null", so a null multiple or repeats is left out
        // of the query; for example multiple = 3 adds multiple=3, while null adds nothing.
        if (!"null".equals(String.valueOf(multiple)))
            queryParams.put("multiple", multiple.toString());
        if (!"null".equals(String.valueOf(repeats)))
            queryParams.put("repeats", repeats.toString());

        headerParams.put("CsrmeshApplicationCode", CsrmeshApplicationCode);

        String contentType = "";

        try {
            // Stripping "mediaType=" and both braces from the literal leaves
            // application/vnd.csrmesh.vd07r24+json as the Accept value.
            headerParams.put("Accept", "{mediaType=application/vnd.csrmesh.vd07r24+json}".replaceAll("mediaType=", "").replaceAll("\\{", "").replaceAll("\\}", ""));

            boolean acknowledge = (queryParams.get("ack") != null && queryParams.get("ack").equals("true"));
            boolean ackCalled = (queryParams.get("ack") != null);
            final boolean ackIsTrue = acknowledge;
            final boolean ackSet = ackCalled;
            // True only for a non-null multiple greater than one, so null or 1 gives false and 2
            // gives true; it is passed to ResponseLinkHandler together with the link.
            final Boolean multipleAboveOne = multiple != null && multiple > 1;

            // The anonymous callback receives the reply; an ApiException thrown while
            // deserializing inside it propagates out of onResponse.
            requestId = apiInvoker.invokeAPI(cncServerUrl, path, "GET", queryParams, null, headerParams, contentType, new ApiInvoker.ApiResponseCallback() {
                @Override
                public void onResponse(ApiInvoker.ApiResponse respResult) throws ApiException {
                    ErrorResponse errResObj=null;
                    // The error body is parsed before the status is checked, so the same
                    // ErrorResponse, or null, reaches whichever callback fires.
                    if (respResult.errResponse != null) {
                        //deserialize the error string and put it in the ErrorResponse object
                        errResObj = (ErrorResponse) ApiInvoker.deserialize(respResult.errResponse, "ErrorResponse", ErrorResponse.class);
                    }
                    // Status 0 on a callback marks success; any status other than 200 or 202 is
                    // reported unchanged through requestSentCallback, and callBackFunction is not
                    // called.
                    if ((respResult.status == 200 || respResult.status == 202)) {
                        if (ackSet && !ackIsTrue) {
                            if (requestSentCallback != null)
                                requestSentCallback.onRequestSent(0, respResult.requestID, errResObj);
                        }
                        else if (respResult.status == 202) {
                            // For 202 the caller is first told the request was sent, then the body
                            // is read as a ResponseLink and followed to get the actual state.
                            if (requestSentCallback != null)
                                requestSentCallback.onRequestSent(0, respResult.requestID, errResObj);
                            try{
                                ResponseLink result = (ResponseLink) ApiInvoker.deserialize(respResult.response, "", ResponseLink.class);
                                // errResObj is assigned twice above, so it is not effectively
                                // final; this final copy lets the inner anonymous callback capture
                                // it.
                                final ErrorResponse errResObjFinal = errResObj;
                                ResponseLinkHandler.getInstance().responseWithApiClient(apiInvoker, cncServerUrl, "", headerParams, multipleAboveOne, result, respResult.requestID, new ApiInvoker.ApiResponseCallback() {
                                    @Override
                                    public void onResponse(ApiInvoker.ApiResponse ackResponseResult) throws ApiException {
                                        // The follow-up reply yields a BatteryStateResponse only
                                        // on 200; for example a 404 reaches callBackFunction as
                                        // onAckReceived(null, 404, id, error).
                                        if(ackResponseResult.status == 200) {
                                            try {
                                                BatteryStateResponse result = (BatteryStateResponse) ApiInvoker.deserialize(ackResponseResult.response, "", BatteryStateResponse.class);
                                                if (callBackFunction != null)
                                                    callBackFunction.onAckReceived(result, 0, ackResponseResult.requestID, errResObjFinal);
                                            } catch (ApiException ex) {
                                                throw ex;
                                            }
                                        }else{
                                            if(callBackFunction!=null)
                                                callBackFunction.onAckReceived(null, ackResponseResult.status, ackResponseResult.requestID, errResObjFinal);
                                        }
                                    }
                                });
                            } catch (ApiException ex) {
                                throw ex;
                            }
                        }else if (respResult.status == 200) {
                            try {
                                // A 200 reply already carries the state, so no link is followed
                                // and onAckReceived gets it with status 0.
                                BatteryStateResponse  result = (BatteryStateResponse ) ApiInvoker.deserialize(respResult.response, "", BatteryStateResponse .class);
                                if (callBackFunction != null)
                                    callBackFunction.onAckReceived(result, 0, respResult.requestID, errResObj);

                            } catch (ApiException ex) {
                                throw ex;
                            }
                        }
                    }
                    else if(requestSentCallback!=null)
                        requestSentCallback.onRequestSent(respResult.status, respResult.requestID, errResObj);
                }
            });


        } catch (ApiException ex) {
            throw ex;
        }
        return requestId;
    }
}
