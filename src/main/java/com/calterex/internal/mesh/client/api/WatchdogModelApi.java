/*
 * Sends POST requests to a mesh device's watchdog model on the CNC server and routes the replies
 * to two caller callbacks. Each method fills the path placeholders with escaped ids. It adds the
 * optional multiple and repeats query parameters and the application code and Accept headers, then
 * hands everything to the shared ApiInvoker singleton with a listener. The listener reports any
 * status other than 200 or 202 to the RequestSentCallback, and decodes a 200 body straight into
 * the response type for the ack callback. A 202 is reported as sent, and its body is read as a
 * ResponseLink that ResponseLinkHandler follows; a nested callback then delivers the final result.
 * The two methods differ only in the path suffix and in their request, response and callback
 * types.
 */
package com.calterex.internal.mesh.client.api;

import com.calterex.internal.mesh.client.api.common.ApiStatusCode;
import com.calterex.internal.mesh.client.api.common.Config;
import com.calterex.internal.mesh.client.api.model.ErrorResponse;
import com.calterex.internal.mesh.client.api.model.RequestSentCallback;
import com.calterex.internal.mesh.client.api.model.ResponseLink;
import com.calterex.internal.mesh.client.api.model.WatchdogIntervalResponse;
import com.calterex.internal.mesh.client.api.model.WatchdogIntervalResponseCallback;
import com.calterex.internal.mesh.client.api.model.WatchdogMessageRequest;
import com.calterex.internal.mesh.client.api.model.WatchdogMessageResponse;
import com.calterex.internal.mesh.client.api.model.WatchdogMessageResponseCallback;
import com.calterex.internal.mesh.client.api.model.WatchdogSetIntervalRequest;
import com.calterex.internal.mesh.client.impl.ApiInvoker;
import com.calterex.internal.mesh.client.impl.ResponseLinkHandler;

import java.util.HashMap;
import java.util.Map;

/**
 * Holds no fields; every call goes through ApiInvoker.getInstance() and the static Config values,
 * so it shares their state with the rest of the client.
 */
public class WatchdogModelApi {

    /**
     * Sends a message to the watchdog model of a mesh device.
     *
     * @param tenantId (required)
     * tenant id
     *
     * @param siteId (required)
     * site id within tenant
     *
     * @param meshId (required)
     *  mesh id within site
     *
     * @param deviceId (required)
     *  device id within site
     *
     * @param applicationCode (required)
     * ApplicationCode
     *
     * @param multiple (optional)
     *  number of multiple messages
     *
     * @param repeats (optional)
     *  Number of repetitions
     *
     * @param request (required)
     * request object
     *
     * @return request id
     */
    public int message(String tenantId, String siteId, String meshId, String deviceId, String applicationCode, Integer multiple, Integer repeats, 
            final WatchdogMessageRequest request, final RequestSentCallback callback, final WatchdogMessageResponseCallback ackCallBack) throws ApiException {
            
            // create ApiInvoker
            final ApiInvoker apiInvoker = ApiInvoker.getInstance();

            // The ids are required: each is dereferenced with toString() below, so a null id
            // throws NullPointerException before anything is sent. The template contains no
            // {format} token, so this first replace leaves it as written.
            String path = "/tenants/{tenant_id}/sites/{site_id}/meshes/{mesh_id}/devices/{device_id}/models/watchdog/messages/message".replaceAll("\\{format\\}","json");
            
            // create path and map variables
            path = path.replaceAll("\\{" + "tenant_id" + "\\}", apiInvoker.escapeString(tenantId.toString()));
            
            // create path and map variables
            path = path.replaceAll("\\{" + "site_id" + "\\}", apiInvoker.escapeString(siteId.toString()));
            
            // create path and map variables
            path = path.replaceAll("\\{" + "mesh_id" + "\\}", apiInvoker.escapeString(meshId.toString()));
            
            // create path and map variables
            path = path.replaceAll("\\{" + "device_id" + "\\}", apiInvoker.escapeString(deviceId.toString()));
            
            // Read on every call, so a later Config.setServerInfo affects only later requests; the
            // listener captures this same value for the follow-up request on a 202.
            final String baseAddress = Config.getCNCServerUrl();

            // query params
            Map<String, String> queryParams = new HashMap<String, String>();
            // Final because the listener's 202 branch hands these same headers, application code
            // included, to ResponseLinkHandler for the follow-up request.
            final Map<String, String> headerParams = new HashMap<String, String>();

            // A null Integer adds nothing; for example multiple=3 becomes the query parameter
            // multiple with the value "3".
            if (multiple != null && !"null".equals(multiple.toString()))
                queryParams.put("multiple", multiple.toString());

            // Follows the same rule as multiple: sent only when the caller supplies a value.
            if (repeats != null && !"null".equals(repeats.toString()))
                queryParams.put("repeats", repeats.toString());

            // The application code travels as a header rather than in the query string, and the
            // follow-up request after a 202 reuses it.
            headerParams.put("CsrmeshApplicationCode", applicationCode);
        // The three replaceAll calls strip "mediaType=" and both braces, so the header value
        // becomes application/vnd.csrmesh.vd07r24+json.
        headerParams.put("Accept", "{mediaType=application/vnd.csrmesh.vd07r24+json}".replaceAll("mediaType=", "").replaceAll("\\{","").replaceAll("\\}",""));

            // Same media type as the Accept header, passed separately to invokeAPI and to the
            // response link handler, which send it as the Content-Type.
            final String accept = "{mediaType=application/vnd.csrmesh.vd07r24+json}".replaceAll("mediaType=", "").replaceAll("\\{","").replaceAll("\\}","");
            
            // No "ack" query parameter is ever put into queryParams here, so ackRequired and
            // hasAck are both false and the "hasAckFinal && !ackRequiredFinal" branch is not taken.
            boolean ackRequired = queryParams.get("ack") != null && queryParams.get("ack").equals("true");
            boolean hasAck = queryParams.get("ack") != null;
            // True only when multiple is 2 or more; null or 1 gives false. The flag is passed with
            // the link to ResponseLinkHandler when the reply is a 202.
            final boolean multipleExists = multiple != null && multiple.intValue() > 1;
            
            // Either the id from invokeAPI is returned or an ApiException propagates, so this
            // initial value never reaches the caller.
            Integer requestID = -1;
            try {
                // Copied into finals so the anonymous listener below can capture them.
                final boolean hasAckFinal = hasAck;
                final boolean ackRequiredFinal = ackRequired;

                // ApiInvoker calls this with the server's reply. Each callback receives the
                // requestID carried on the reply object rather than the local requestID variable.
                ApiInvoker.ApiResponseCallback listener = new ApiInvoker.ApiResponseCallback () {
                    
                    public void onResponse(ApiInvoker.ApiResponse response) throws ApiException {
                        ErrorResponse errResponse = null;

                        // The error body is decoded before the status checks so that whichever
                        // callback runs gets it. If decoding fails, the ApiException escapes and
                        // no callback runs.
                        if (response.errResponse != null) {
                            try {
                                errResponse = (ErrorResponse) ApiInvoker.deserialize(response.errResponse, "ErrorResponse", ErrorResponse.class);
                            } catch (ApiException ae) {
                                throw ae; 
                            }
                        }
                        
                        // Failure statuses are passed through raw, so a 404 is reported as 404.
                        // The success paths below report ApiStatusCode.STATUS_OK, which is 0, not
                        // the HTTP code.
                        if( response.status.intValue() != 200 && response.status.intValue() != 202 ){
                            if (callback != null) callback.onRequestSent(response.status, response.requestID, errResponse);
                        } else if (hasAckFinal && !ackRequiredFinal) {
                            if (callback != null) callback.onRequestSent(ApiStatusCode.STATUS_OK, response.requestID, errResponse);
                        } else {
                            
                            // A 202 means the result comes later. The sent callback is told
                            // STATUS_OK first, and then the body is followed as a link with the
                            // same base URL, headers and Accept value.
                            if (response.status.intValue() == 202) {
                                if (callback != null) callback.onRequestSent(ApiStatusCode.STATUS_OK, response.requestID, errResponse);
                                ResponseLink link = null;
                                try {
                                    link = (ResponseLink) ApiInvoker.deserialize(response.response, "", ResponseLink.class);
                                    // Copied into a final so the nested callback can pass the
                                    // first reply's error body along with the later result.
                                    final ErrorResponse errResponseFinal = errResponse;
                                    ResponseLinkHandler.getInstance().responseWithApiClient(apiInvoker,baseAddress, accept, headerParams, multipleExists, link, response.requestID, new ApiInvoker.ApiResponseCallback() {

                                        public void onResponse(ApiInvoker.ApiResponse ackResponse) throws ApiException {
                                            // Only a 200 on the follow-up counts as a result. Any
                                            // other status reaches the ack callback with a null
                                            // result and that raw status.
                                            if (ackResponse.status.intValue() == 200) { // response ok 
                                                WatchdogMessageResponse ackResult = null;
                                                try {
                                                    ackResult = (WatchdogMessageResponse) ApiInvoker.deserialize(ackResponse.response, "", WatchdogMessageResponse.class);
                                                    if (ackCallBack != null) ackCallBack.onAckReceived(ackResult, ApiStatusCode.STATUS_OK, ackResponse.requestID, errResponseFinal);
                                                } catch (ApiException ae) {
                                                    throw ae; 
                                                }
                                            }
                                            else {
                                                    if (ackCallBack != null) ackCallBack.onAckReceived(null, ackResponse.status, ackResponse.requestID, errResponseFinal);
                                            }
                                        }
                                    });
                                    
                                } catch (ApiException ae) {
                                    throw ae; 
                                }


                            }
                            else if (response.status.intValue() == 200) { // response ok
                                // A direct 200 skips the sent callback and goes straight to the
                                // ack callback with the decoded WatchdogMessageResponse.
                                WatchdogMessageResponse result = null;
                                try {
                                    result = (WatchdogMessageResponse) ApiInvoker.deserialize(response.response, "", WatchdogMessageResponse.class);
                                    if (ackCallBack != null) ackCallBack.onAckReceived(result, ApiStatusCode.STATUS_OK, response.requestID, errResponse);
                                } catch (ApiException ae) {
                                    throw ae; 
                                }
                            }

                        }      
                    }
                };

                // The request object is the POST body; the accept value is passed separately from
                // the Accept header in headerParams.
                requestID = apiInvoker.invokeAPI(baseAddress, path, "POST", queryParams, request, headerParams, accept, listener);

                return requestID;
            } catch (ApiException ae) {
                // The catch only rethrows, so an ApiException from invokeAPI reaches the caller
                // unchanged.
                throw ae;
            }
            
        }
  /**
     * Sets the watchdog interval of a mesh device.
     *
     * @param tenantId (required)
     * tenant id
     *
     * @param siteId (required)
     * site id within tenant
     *
     * @param meshId (required)
     * mesh id within site
     *
     * @param deviceId (required)
     * device id within site
     *
     * @param applicationCode (required)
     * ApplicationCode
     *
     * @param multiple (optional)
     * number of multiple messages
     *
     * @param repeats (optional)
     * Number of repetitions
     *
     * @param request (required)
     * request object
     *
     * @return request id
     */
    public int setInterval(String tenantId, String siteId, String meshId, String deviceId, String applicationCode, Integer multiple, Integer repeats, 
            final WatchdogSetIntervalRequest request, final RequestSentCallback callback, final WatchdogIntervalResponseCallback ackCallBack) throws ApiException {
            
            // create ApiInvoker
            final ApiInvoker apiInvoker = ApiInvoker.getInstance();

            // Same flow as message, but with the set_interval path, a WatchdogSetIntervalRequest
            // body and WatchdogIntervalResponse results for the ack callback. A null id fails the
            // same way at toString().
            String path = "/tenants/{tenant_id}/sites/{site_id}/meshes/{mesh_id}/devices/{device_id}/models/watchdog/messages/set_interval".replaceAll("\\{format\\}","json");
            
            // create path and map variables
            path = path.replaceAll("\\{" + "tenant_id" + "\\}", apiInvoker.escapeString(tenantId.toString()));
            
            // create path and map variables
            path = path.replaceAll("\\{" + "site_id" + "\\}", apiInvoker.escapeString(siteId.toString()));
            
            // create path and map variables
            path = path.replaceAll("\\{" + "mesh_id" + "\\}", apiInvoker.escapeString(meshId.toString()));
            
            // create path and map variables
            path = path.replaceAll("\\{" + "device_id" + "\\}", apiInvoker.escapeString(deviceId.toString()));

            // Read per call, as in message; the listener captures it for the follow-up request on
            // a 202.
            final String baseAddress = Config.getCNCServerUrl();
            
            // query params
            Map<String, String> queryParams = new HashMap<String, String>();
            // Final so the listener's 202 branch can reuse these headers for the follow-up
            // request.
            final Map<String, String> headerParams = new HashMap<String, String>();

            // As in message, a null multiple adds no query parameter; multiple=2 sends "2".
            if (multiple != null && !"null".equals(multiple.toString()))
                queryParams.put("multiple", multiple.toString());

            if (repeats != null && !"null".equals(repeats.toString()))
                queryParams.put("repeats", repeats.toString());

            headerParams.put("CsrmeshApplicationCode", applicationCode);
        // Yields application/vnd.csrmesh.vd07r24+json once the key and braces are stripped.
        headerParams.put("Accept", "{mediaType=application/vnd.csrmesh.vd07r24+json}".replaceAll("mediaType=", "").replaceAll("\\{","").replaceAll("\\}",""));

            final String accept = "{mediaType=application/vnd.csrmesh.vd07r24+json}".replaceAll("mediaType=", "").replaceAll("\\{","").replaceAll("\\}","");
            
            // As in message, queryParams never holds "ack" here, so both flags stay false and the
            // hasAckFinal branch below is not taken.
            boolean ackRequired = queryParams.get("ack") != null && queryParams.get("ack").equals("true");
            boolean hasAck = queryParams.get("ack") != null;
            // True only for 2 or more; it controls how ResponseLinkHandler treats the link after a
            // 202.
            final boolean multipleExists = multiple != null && multiple.intValue() > 1;

            Integer requestID = -1;
            try {
                final boolean hasAckFinal = hasAck;
                final boolean ackRequiredFinal = ackRequired;
                
                ApiInvoker.ApiResponseCallback listener = new ApiInvoker.ApiResponseCallback () {

                    public void onResponse(ApiInvoker.ApiResponse response) throws ApiException {
                        ErrorResponse errResponse = null;

                        // Decoded before the status checks so the error body reaches whichever
                        // callback runs; a decode failure escapes with no callback.
                        if (response.errResponse != null) {
                            try {                               
                                errResponse = (ErrorResponse) ApiInvoker.deserialize(response.errResponse, "ErrorResponse", ErrorResponse.class); 
                            } 
                            catch (ApiException ae) {
                                throw ae; 
                            }
                        }
                        
                        // Statuses other than 200 and 202 go to the sent callback unchanged, for
                        // example 500 stays 500.
                        if( response.status.intValue() != 200 && response.status.intValue() != 202){
                            if (callback != null) callback.onRequestSent(response.status, response.requestID, errResponse);
                        } else if (hasAckFinal && !ackRequiredFinal) {
                            if (callback != null) callback.onRequestSent(ApiStatusCode.STATUS_OK, response.requestID, errResponse);
                        } else {

                            // The sent callback is told STATUS_OK before the ResponseLink is
                            // followed, so it can run before any ack arrives.
                            if (response.status.intValue() == 202) {
                                if (callback != null) callback.onRequestSent(ApiStatusCode.STATUS_OK, response.requestID, errResponse);
                                ResponseLink link = null;
                                try {
                                    link = (ResponseLink) ApiInvoker.deserialize(response.response, "", ResponseLink.class);
                                    // Final copy so the nested callback can pass the first reply's
                                    // error body with the later result.
                                    final ErrorResponse errResponseFinal = errResponse;
                                    ResponseLinkHandler.getInstance().responseWithApiClient(apiInvoker,baseAddress, accept, headerParams, multipleExists, link, response.requestID, new ApiInvoker.ApiResponseCallback() {

                                        public void onResponse(ApiInvoker.ApiResponse ackResponse) throws ApiException {  
                                            // A non-200 follow-up reaches the ack callback with a
                                            // null result and its raw status.
                                            if (ackResponse.status.intValue() == 200) {
                                                WatchdogIntervalResponse ackResult = null;
                                                try {
                                                    ackResult = (WatchdogIntervalResponse) ApiInvoker.deserialize(ackResponse.response, "", WatchdogIntervalResponse.class);
                                                    if (ackCallBack != null) ackCallBack.onAckReceived(ackResult, ApiStatusCode.STATUS_OK, ackResponse.requestID, errResponseFinal);
                                                } catch (ApiException ae) {
                                                    throw ae;
                                                }
                                            }
                                            else {
                                                    if (ackCallBack != null) ackCallBack.onAckReceived(null, ackResponse.status, ackResponse.requestID, errResponseFinal);
                                            }
                                        }
                                    });
                                } catch (ApiException ae) {
                                    throw ae;
                                }
                            }
                            else if (response.status.intValue() == 200) { // response ok
                                // A direct 200 bypasses the sent callback and delivers the decoded
                                // WatchdogIntervalResponse to the ack callback with STATUS_OK.
                                WatchdogIntervalResponse result = null;
                                try {
                                    result = (WatchdogIntervalResponse) ApiInvoker.deserialize(response.response, "", WatchdogIntervalResponse.class);
                                    if (ackCallBack != null) ackCallBack.onAckReceived(result, ApiStatusCode.STATUS_OK, response.requestID, errResponse);
                                } catch (ApiException ae) {
                                    throw ae;
                                }
                            }
                        }
                    }
                };

                // The id from invokeAPI is returned to the caller; any ApiException from it
                // propagates through the rethrowing catch.
                requestID = apiInvoker.invokeAPI(baseAddress, path, "POST", queryParams, request, headerParams, accept, listener);

                return requestID;
            } catch (ApiException ae) {
                throw ae;
            }
            
        }

}
