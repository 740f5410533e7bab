/*
 * Sends bearer get_state and set_state requests to the server address from Config and reports the
 * results through two callbacks. Both methods fill the same kind of path template, put multiple
 * and repeats in the query only when they are non-null, and send the application code and an
 * Accept header. getState uses GET with no body, while setState uses POST with the given body and
 * a vendor JSON content type. Both handle the reply in the same order: any error body is parsed,
 * 200 yields a BearerStateResponse at once, 202 yields a link that ResponseLinkHandler follows,
 * and other statuses go to the request-sent callback.
 */
package com.calterex.internal.mesh.client.api;

import com.calterex.internal.mesh.client.api.common.Config;
import com.calterex.internal.mesh.client.api.model.BearerSetStateRequest;
import com.calterex.internal.mesh.client.api.model.BearerStateResponse;
import com.calterex.internal.mesh.client.api.model.BearerStateResponseCallback;
import com.calterex.internal.mesh.client.api.model.ErrorResponse;
import com.calterex.internal.mesh.client.api.model.RequestSentCallback;
import com.calterex.internal.mesh.client.api.model.ResponseLink;
import com.calterex.internal.mesh.client.impl.ApiInvoker;
import com.calterex.internal.mesh.client.impl.ResponseLinkHandler;

import java.util.HashMap;
import java.util.Map;

@SuppressWarnings("WeakerAccess")
public class BearerModelApi {


    /**
     * Sends a bearer get_state request and returns the request id from invokeAPI. The result arrives
     * through the callbacks, and the flow is the same as the battery get_state call.
     */
    public int getState(final String tenant_id, final String site_id, final String mesh_id, final String device_id, final String CsrmeshApplicationCode, final Integer multiple, final Integer repeats, final RequestSentCallback requestSentCallback, final BearerStateResponseCallback callBackFunction)
        throws ApiException {
        // Replaced by the id that invokeAPI returns; the method returns -1 only if invokeAPI
        // itself returns it, and an exception from invokeAPI ends the method without a return
        // value.
        int requestId = -1;

        ApiInvoker apiInvoker = ApiInvoker.getInstance();

        // create path and map variables
        String cncServerUrl = Config.getCNCServerUrl();
        String basePath = "/tenants/{tenant_id}/sites/{site_id}/meshes/{mesh_id}/devices/{device_id}/models/bearer/messages/get_state";
        // Ids are escaped by ApiInvoker before substitution; a null id fails with
        // NullPointerException at toString before any request is made.
        String path = basePath
            .replaceAll("\\{format\\}","json")
            .replaceAll("\\{" + "tenant_id" + "\\}", apiInvoker.escapeString(tenant_id.toString()))
            .replaceAll("\\{" + "site_id" + "\\}", apiInvoker.escapeString(site_id.toString()))
            .replaceAll("\\{" + "mesh_id" + "\\}", apiInvoker.escapeString(mesh_id.toString()))
            .replaceAll("\\{" + "device_id" + "\\}", apiInvoker.escapeString(device_id.toString()));


        // query and header params
        Map<String, String> queryParams = new HashMap<String, String>();
        Map<String, String> headerParams = new HashMap<String, String>();

        // A null multiple gives String.valueOf(null) = "null" and is skipped; multiple = 2 becomes
        // the query entry multiple=2.
        if (!"null".equals(String.valueOf(multiple)))
            queryParams.put("multiple", multiple.toString());

        if (!"null".equals(String.valueOf(repeats)))
            queryParams.put("repeats", repeats.toString());

        headerParams.put("CsrmeshApplicationCode", CsrmeshApplicationCode);

        // A GET carries no body, so an empty content type is sent here and also given to the link
        // follow-up.
        String contentType = "";


        try {
            // The literal with "mediaType=" and its braces removed is
            // application/vnd.csrmesh.vd07r24+json.
            headerParams.put("Accept", "{mediaType=application/vnd.csrmesh.vd07r24+json}".replaceAll("mediaType=", "").replaceAll("\\{", "").replaceAll("\\}", ""));

            boolean acknowledge = (queryParams.get("ack") != null && queryParams.get("ack").equals("true"));
            boolean ackCalled = (queryParams.get("ack") != null);
            final boolean ackIsTrue = acknowledge;
            final boolean ackSet = ackCalled;
            // null, 0 or 1 give false and 2 or more give true; the flag travels with the
            // ResponseLink to ResponseLinkHandler.
            final Boolean multipleAboveOne = multiple != null && multiple > 1;

            // The id from invokeAPI is what getState returns; the reply itself is delivered
            // through this callback.
            requestId = apiInvoker.invokeAPI(cncServerUrl, path, "GET", queryParams, null, headerParams, contentType, new ApiInvoker.ApiResponseCallback() {
                @Override
                public void onResponse(ApiInvoker.ApiResponse respResult) throws ApiException {

                    ErrorResponse errResObj=null;
                    // Parsed first so that the same ErrorResponse, or null when the reply has
                    // none, goes with whichever callback is chosen below.
                    if(respResult.errResponse!=null) {
                        //Deserialize the error string and put it in the ErrorResponse object
                        errResObj = (ErrorResponse) ApiInvoker.deserialize(respResult.errResponse,"ErrorResponse", ErrorResponse.class);
                    }

                    // Success is signalled to both callbacks with status 0; a failing status is
                    // passed through unchanged.
                    if ((respResult.status == 200 || respResult.status == 202)) {
                        if (ackSet && !ackIsTrue) {
                            if (requestSentCallback != null)
                                requestSentCallback.onRequestSent(0, respResult.requestID, errResObj);
                        }
                        else if (respResult.status == 202) {
                            // On 202 the request-sent callback fires before responseWithApiClient
                            // is called, so it runs before any state callback for this reply.
                            if (requestSentCallback != null)
                                requestSentCallback.onRequestSent(0, respResult.requestID, errResObj);
                            try{
                                ResponseLink result = (ResponseLink) ApiInvoker.deserialize(respResult.response, "", ResponseLink.class);
                                // A final copy is needed because errResObj is assigned twice and
                                // the inner anonymous class may only capture effectively final
                                // locals.
                                final ErrorResponse errResObjFinal = errResObj;
                                // headerParams is reused here, so the follow-up gets the same
                                // application code and Accept header map as the original request.
                                ResponseLinkHandler.getInstance().responseWithApiClient(apiInvoker, cncServerUrl, "", headerParams, multipleAboveOne, result, respResult.requestID, new ApiInvoker.ApiResponseCallback() {

                                    @Override
                                    public void onResponse(ApiInvoker.ApiResponse ackResponseResult) throws ApiException {
                                        // Only a 200 from the follow-up is parsed; for example a
                                        // 404 gives onAckReceived(null, 404, id, error).
                                        if(ackResponseResult.status==200) {
                                            try {
                                                BearerStateResponse  result = (BearerStateResponse ) ApiInvoker.deserialize(ackResponseResult.response, "", BearerStateResponse .class);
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
                        }
                        else {
                            if (respResult.status == 200) {
                                try {
                                    // The direct 200 path needs no follow-up because the body
                                    // itself is the BearerStateResponse.
                                    BearerStateResponse  result = (BearerStateResponse ) ApiInvoker.deserialize(respResult.response, "", BearerStateResponse .class);
                                    if (callBackFunction != null)
                                        callBackFunction.onAckReceived(result, 0, respResult.requestID, errResObj);

                                } catch (ApiException ex) {
                                    throw ex;
                                }
                            }
                        }
                    }
                    else {
                        // Covers every status except 200 and 202; for example 401 becomes
                        // onRequestSent(401, id, error), and callBackFunction is not called.
                        if(requestSentCallback!=null)
                            requestSentCallback.onRequestSent(respResult.status, respResult.requestID, errResObj);
                    }
                }
            });

        } catch (ApiException ex) {
            throw ex;
        }
        return requestId;
    }

    /**
     * Posts body as the set_state request. Its outcome is reported the same way as getState, and
     * the return value is the request id from invokeAPI.
     */
    public int setState(final String tenant_id, final String site_id, final String mesh_id, final String device_id, final String CsrmeshApplicationCode, final Integer multiple, final Integer repeats, BearerSetStateRequest body, final RequestSentCallback requestSentCallback, final BearerStateResponseCallback callBackFunction)
        throws ApiException {
        // As in getState, this is overwritten by the id from invokeAPI.
        int requestId=-1;

        // Handed unchanged to invokeAPI as the POST body.
        Object postBody = body;

        ApiInvoker apiInvoker = ApiInvoker.getInstance();

        // create path and map variables
        String cncServerUrl = Config.getCNCServerUrl();
        String basePath = "/tenants/{tenant_id}/sites/{site_id}/meshes/{mesh_id}/devices/{device_id}/models/bearer/messages/set_state";
        // Same escaping and null-id behaviour as getState, with set_state at the end of the path.
        String path = basePath
            .replaceAll("\\{format\\}","json")
            .replaceAll("\\{" + "tenant_id" + "\\}", apiInvoker.escapeString(tenant_id.toString()))
            .replaceAll("\\{" + "site_id" + "\\}", apiInvoker.escapeString(site_id.toString()))
            .replaceAll("\\{" + "mesh_id" + "\\}", apiInvoker.escapeString(mesh_id.toString()))
            .replaceAll("\\{" + "device_id" + "\\}", apiInvoker.escapeString(device_id.toString()));


        // query and header params
        Map<String, String> queryParams = new HashMap<String, String>();
        Map<String, String> headerParams = new HashMap<String, String>();

        // Null query values are skipped exactly as in getState.
        if (!"null".equals(String.valueOf(multiple)))
            queryParams.put("multiple", multiple.toString());

        if (!"null".equals(String.valueOf(repeats)))
            queryParams.put("repeats", repeats.toString());

        headerParams.put("CsrmeshApplicationCode", CsrmeshApplicationCode);


        try {
            headerParams.put("Accept", "{mediaType=application/vnd.csrmesh.vd07r24+json}".replaceAll("mediaType=", "").replaceAll("\\{", "").replaceAll("\\}", ""));

            // Unlike getState, the body is labelled with the vendor type
            // application/vnd.csrmesh.vd07r24+json, derived from the literal the same way as the
            // Accept value.
            String contentType = "{mediaType=application/vnd.csrmesh.vd07r24+json}".replaceAll("mediaType=", "").replaceAll("\\{", "").replaceAll("\\}", "");

            boolean acknowledge = (queryParams.get("ack") != null && queryParams.get("ack").equals("true"));
            boolean ackCalled = (queryParams.get("ack") != null);
            final boolean ackIsTrue = acknowledge;
            final boolean ackSet = ackCalled;
            // false for null or 1 and true for 2 or more, as in getState.
            final Boolean multipleAboveOne = multiple != null && multiple > 1;


            // POST with postBody; the callback below follows the same steps as getState and
            // differs only in the content type given to the link follow-up.
            requestId = apiInvoker.invokeAPI(cncServerUrl, path, "POST", queryParams, postBody, headerParams, contentType, new ApiInvoker.ApiResponseCallback() {
                @Override
                public void onResponse(ApiInvoker.ApiResponse respResult) throws ApiException {

                    ErrorResponse errResObj=null;
                    if(respResult.errResponse!=null) {
                        //deserialize the error string and put it in the ErrorResponse object
                        errResObj = (ErrorResponse) ApiInvoker.deserialize(respResult.errResponse,"ErrorResponse", ErrorResponse.class);
                    }
                    if ((respResult.status == 200 || respResult.status == 202)) {
                        if (ackSet && !ackIsTrue) {
                            if (requestSentCallback != null)
                                requestSentCallback.onRequestSent(0, respResult.requestID, errResObj);
                        }
                        else if (respResult.status == 202) {
                            // Sent is reported before the link is followed, as in getState.
                            if (requestSentCallback != null)
                                requestSentCallback.onRequestSent(0, respResult.requestID, errResObj);
                            try{
                                ResponseLink result = (ResponseLink) ApiInvoker.deserialize(respResult.response, "", ResponseLink.class);
                                final ErrorResponse errResObjFinal = errResObj;
                                // Here the derived vendor JSON type, not an empty string, is
                                // passed to the follow-up together with headerParams.
                                ResponseLinkHandler.getInstance().responseWithApiClient(apiInvoker, cncServerUrl, "{mediaType=application/vnd.csrmesh.vd07r24+json}".replaceAll("mediaType=", "").replaceAll("\\{", "").replaceAll("\\}", ""), headerParams, multipleAboveOne, result, respResult.requestID, new ApiInvoker.ApiResponseCallback() {
                                    @Override
                                    public void onResponse(ApiInvoker.ApiResponse ackResponseResult) throws ApiException {
                                        // A follow-up status other than 200 gives a null result
                                        // together with that status.
                                        if(ackResponseResult.status==200) {
                                            try {
                                                BearerStateResponse  result = (BearerStateResponse ) ApiInvoker.deserialize(ackResponseResult.response, "", BearerStateResponse .class);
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
                        }
                        else {
                            if (respResult.status == 200) {
                                try {
                                    // A 200 reply is parsed directly as the new bearer state and
                                    // passed on with status 0.
                                    BearerStateResponse  result = (BearerStateResponse ) ApiInvoker.deserialize(respResult.response, "", BearerStateResponse .class);
                                    if (callBackFunction != null)
                                        callBackFunction.onAckReceived(result, 0, respResult.requestID, errResObj);

                                } catch (ApiException ex) {
                                    throw ex;
                                }
                            }
                        }
                    }
                    else {
                        // Failing statuses reach only requestSentCallback.
                        if(requestSentCallback!=null)
                            requestSentCallback.onRequestSent(respResult.status, respResult.requestID, errResObj);
                    }
                }
            });


        } catch (ApiException ex) {
            throw ex;
        }
        return requestId;
    }
}
