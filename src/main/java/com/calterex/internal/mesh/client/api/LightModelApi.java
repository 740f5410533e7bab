/*
 * Sends light-model messages (state and white queries, and colour-temperature, level, power-level,
 * RGB and white settings) to one device in a mesh through a REST server, and routes each reply to
 * callbacks supplied by the caller. Each public method fills the device path from its four
 * identifiers, builds query and header maps, and hands them, with an anonymous
 * ApiResponseCallback, to the shared ApiInvoker singleton. The server URL comes from Config on
 * every call. The response callback reports request progress or failure to a RequestSentCallback
 * and the decoded result to a typed callback. A 202 reply carries a ResponseLink that
 * ResponseLinkHandler follows to fetch the result, reusing the same invoker, URL and headers. The
 * class keeps no fields, so calls share no state beyond the singletons they fetch.
 */
package com.calterex.internal.mesh.client.api;

import com.calterex.internal.mesh.client.api.common.Config;
import com.calterex.internal.mesh.client.api.model.ErrorResponse;
import com.calterex.internal.mesh.client.api.model.LightSetColorTempRequest;
import com.calterex.internal.mesh.client.api.model.LightSetLevelRequest;
import com.calterex.internal.mesh.client.api.model.LightSetPowerLevelRequest;
import com.calterex.internal.mesh.client.api.model.LightSetRgbRequest;
import com.calterex.internal.mesh.client.api.model.LightSetWhiteRequest;
import com.calterex.internal.mesh.client.api.model.LightStateResponse;
import com.calterex.internal.mesh.client.api.model.LightStateResponseCallback;
import com.calterex.internal.mesh.client.api.model.LightWhiteResponse;
import com.calterex.internal.mesh.client.api.model.LightWhiteResponseCallback;
import com.calterex.internal.mesh.client.api.model.RequestSentCallback;
import com.calterex.internal.mesh.client.api.model.ResponseLink;
import com.calterex.internal.mesh.client.impl.ApiInvoker;
import com.calterex.internal.mesh.client.impl.ResponseLinkHandler;

import java.util.HashMap;
import java.util.Map;

/**
 * Holds no instance state; each method builds its whole request from its arguments and from
 * ApiInvoker and Config, so separate calls do not affect each other.
 */
public class LightModelApi {
  

  

  /**
   * Asks one device for its light state. It returns the int from ApiInvoker.invokeAPI. Results
   * arrive only through the two callbacks: requestSentCallback learns the request was accepted
   * (code 0) or failed (the HTTP status), and callback gets a LightStateResponse. This method
   * takes no ack argument, so it always follows the full acknowledged flow.
   */
  public int getState (String tenantId, String siteId, String meshId, String deviceId, String csrmeshApplicationCode, Integer multiple, Integer repeats, final RequestSentCallback requestSentCallback, final LightStateResponseCallback callback) throws ApiException {
    // The singleton invoker is held in a local so the anonymous callbacks below can capture it and
    // pass it on to ResponseLinkHandler for the follow-up request.
    ApiInvoker apiInvoker = ApiInvoker.getInstance();
    // The URL is read on each call, so a change made in Config applies to the next request without
    // rebuilding this class.
    String serverUrl = Config.getCNCServerUrl();
    // get_state is sent as a POST with no request body.
    Object postBody = null;

    // create path and map variables
    String resourcePath = "/tenants/{tenant_id}/sites/{site_id}/meshes/{mesh_id}/devices/{device_id}/models/light/messages/get_state".replaceAll("\\{format\\}","json");
    
    // Every path identifier is escaped by the invoker before substitution, and toString() is
    // called on it first, so a null tenantId, siteId, meshId or deviceId throws
    // NullPointerException before any request is made.
    resourcePath = resourcePath.replaceAll("\\{" + "tenant_id" + "\\}", apiInvoker.escapeString(tenantId.toString()));
    
    // Substitutions run one placeholder at a time, and each replaceAll returns a new string that
    // is assigned back to resourcePath.
    resourcePath = resourcePath.replaceAll("\\{" + "site_id" + "\\}", apiInvoker.escapeString(siteId.toString()));
    
    resourcePath = resourcePath.replaceAll("\\{" + "mesh_id" + "\\}", apiInvoker.escapeString(meshId.toString()));
    
    resourcePath = resourcePath.replaceAll("\\{" + "device_id" + "\\}", apiInvoker.escapeString(deviceId.toString()));
    
    
    // query params
    Map<String, String> queryParams = new HashMap<String, String>();
    // The header map is raw-typed and is handed both to invokeAPI and, on a 202, to
    // ResponseLinkHandler, so the follow-up request sees the same application code and Accept
    // value.
    Map headerParams = new HashMap();

    
    // multiple is added as a query parameter only when it is non-null. Its text is
    // Integer.toString, so 3 is sent as "3".
    if (multiple != null && !"null".equals(multiple.toString())) {
      queryParams.put("multiple", multiple.toString());
    }
    
    
    // repeats follows the same rule as multiple: it is left out of the query when null and
    // otherwise sent as its decimal text.
    if (repeats != null && !"null".equals(repeats.toString())) {
      queryParams.put("repeats", repeats.toString());
    }
    
    // The application code goes out as a header, not in the path or query. HashMap accepts a null
    // value here, and this code does not check for one.
    headerParams.put("CsrmeshApplicationCode", csrmeshApplicationCode);
    // Three replacements turn the template into a plain media type: removing "mediaType=" gives
    // "{application/vnd.csrmesh.vd07r24+json}", and stripping both braces leaves
    // "application/vnd.csrmesh.vd07r24+json".
    headerParams.put("Accept", "{mediaType=application/vnd.csrmesh.vd07r24+json}".replaceAll("mediaType=", "").replaceAll("\\{","" ).replaceAll("\\}",""));

    // Derived by the same three replacements as the Accept header, so both hold identical text.
    String acceptHeader = "{mediaType=application/vnd.csrmesh.vd07r24+json}".replaceAll("mediaType=", "").replaceAll("\\{","" ).replaceAll("\\}","");
    // ackResponse is true only when the query holds "ack" with the exact text "true". getState
    // never adds an "ack" entry, so here both ack flags are false.
    boolean ackResponse = (queryParams.get("ack") != null && queryParams.get("ack").equals("true"));
    // Presence and value are tracked apart because an "ack" of "false" changes the reply handling:
    // the request is reported as sent and no result is delivered.
    boolean ackQueryParamPresent = (queryParams.get("ack") != null);
    // Set to true only when more than one device response is asked for. For example multiple=3
    // gives true, while multiple=1 or null gives false. It is passed only to ResponseLinkHandler.
    Boolean ackmultiple = (multiple != null && multiple>1);
    // -1 stays the result only if invokeAPI never assigns a value. If invokeAPI throws, the
    // exception leaves the method and nothing is returned.
    Integer result = -1;
    
    try {
        // getState sends a POST with no body and passes the derived media type string as the
        // content type argument to invokeAPI and to the response link handler, like every other method
        // in this class. The method returns whatever invokeAPI returns; the -1 default is
        // replaced as soon as the call completes without throwing.
        result = apiInvoker.invokeAPI(serverUrl, resourcePath, "POST", queryParams, postBody, headerParams, acceptHeader, new ApiInvoker.ApiResponseCallback() {
            // Handles the first reply to the POST. It sorts the reply by HTTP status and by the
            // ack flags computed above, and it may throw ApiException if a body cannot be
            // deserialized.
            @Override
            public void onResponse(ApiInvoker.ApiResponse response) throws ApiException {
                // Declared final so the nested link callback can capture it. The error parsed from
                // this first reply is therefore the one passed to callback, even when the result
                // comes from a later response.
                final ErrorResponse errResponse;
                if (response.errResponse != null) {
                    // An error body is parsed whenever one is present, whatever the status, so
                    // even a 200 or 202 reply can pass a non-null ErrorResponse to the callbacks.
                    errResponse = (ErrorResponse) ApiInvoker.deserialize(response.errResponse, "ErrorResponse", ErrorResponse.class);
                } else {
                    errResponse = null;
                }
                
                // Only 200 and 202 count as success. Any other status, such as 400 or 500, goes to
                // the final else, and the typed callback is not called for it.
                if ((response.status == 200) || (response.status == 202)) {
                    // This is the case of ack set to false: the request is reported as sent with
                    // code 0 and the body is ignored. For 202 this also means no response link is
                    // followed.
                    if (ackQueryParamPresent && !ackResponse) {
                        if (requestSentCallback != null) {
                            requestSentCallback.onRequestSent(0, response.requestID, errResponse);
                        }
                    } else {
                        // A 202 body holds a link to poll rather than the light state, so it is
                        // parsed as a ResponseLink instead of a LightStateResponse.
                        if (response.status == 202) {
                            // Accepted: the result is fetched later through the response link
                            if (requestSentCallback != null) {
                                // The sent notice with code 0 comes before the link is followed,
                                // so the caller learns of acceptance before any result can arrive.
                                requestSentCallback.onRequestSent(0, response.requestID, errResponse);
                            }
                            try {
                                // The empty second argument is the type-name hint passed to
                                // ApiInvoker.deserialize; the class argument selects ResponseLink.
                                ResponseLink responseLink = (ResponseLink) ApiInvoker.deserialize(response.response, "", ResponseLink.class);
                                // The handler gets the invoker, URL, Accept value, header map,
                                // multi-response flag, link and original request ID, and reports
                                // each fetched reply through the nested callback below.
                                ResponseLinkHandler.getInstance().responseWithApiClient(apiInvoker, serverUrl, acceptHeader, headerParams, ackmultiple, responseLink, response.requestID, new ApiInvoker.ApiResponseCallback() {
                                    @Override
                                    public void onResponse(ApiInvoker.ApiResponse response) throws ApiException {
                                        // Only a 200 on the linked reply is decoded; any other
                                        // status is passed on as-is with a null result.
                                        if (response.status == 200) {
                                            try {
                                                // This local String shadows the method's Integer
                                                // result; it holds the reply body and does not
                                                // change what getState returns.
                                                String result = response.response;
                                                LightStateResponse output = (LightStateResponse) ApiInvoker.deserialize(result, "", LightStateResponse.class);
                                                if (callback != null) {
                                                    // Code 0 tells the callback that output holds a
                                                    // decoded state. The request ID is taken from the
                                                    // linked reply.
                                                    callback.onAckReceived(output, 0, response.requestID, errResponse);
                                                }
                                            } catch (ApiException e) {
                                                // Rethrowing passes a deserialization failure out of
                                                // the nested onResponse to whatever
                                                // ResponseLinkHandler does with it.
                                                throw e;
                                            }
                                        } else {
                                            if (callback != null) {
                                                // On a non-200 linked reply the callback gets a null
                                                // output with the real status, so a receiver must
                                                // check the code before using the output.
                                                callback.onAckReceived(null, response.status, response.requestID, errResponse);
                                            }
                                        }
                                    }
                                });
                            } catch (ApiException e) {
                                throw e;
                            }
                        } else if (response.status == 200){
                            try {
                                String result = response.response;
                                LightStateResponse output = (LightStateResponse) ApiInvoker.deserialize(result, "", LightStateResponse.class);
                                if (callback != null) {
                                    callback.onAckReceived(output, 0, response.requestID, errResponse);
                                }
                            } catch (ApiException e) {
                                // Deserialization errors from the inline body propagate out of
                                // onResponse unchanged.
                                throw e;
                            }
                        }
                    }
                } else {
                    // Failures are reported only to requestSentCallback, with the HTTP status as
                    // the code, for example 404, and with any parsed ErrorResponse.
                    if (requestSentCallback != null) {
                        requestSentCallback.onRequestSent(response.status, response.requestID, errResponse);
                    }
                }
            }
        });
          
      
      
    } catch (ApiException ex) {
      // ApiException from invokeAPI is passed on to the caller unchanged.
      throw ex;
    }
    // Returns the invokeAPI value. Any reply data reaches the caller only through the callbacks.
    return result;
    
  }

  /**
   * Asks one device for its white level. It has the same flow as getState, but it delivers a
   * LightWhiteResponse.
   */
  public int getWhite (String tenantId, String siteId, String meshId, String deviceId, String csrmeshApplicationCode, Integer multiple, Integer repeats, final RequestSentCallback requestSentCallback, final LightWhiteResponseCallback callback) throws ApiException {
    // The singleton and server URL are fetched per call, as in getState.
    ApiInvoker apiInvoker = ApiInvoker.getInstance();
    String serverUrl = Config.getCNCServerUrl();
    // The white-level query also posts no body.
    Object postBody = null;

    // create path and map variables
    String resourcePath = "/tenants/{tenant_id}/sites/{site_id}/meshes/{mesh_id}/devices/{device_id}/models/light/messages/get_white".replaceAll("\\{format\\}","json");
    
    // As with getState, each identifier must be non-null because toString() is called on it before
    // escaping.
    resourcePath = resourcePath.replaceAll("\\{" + "tenant_id" + "\\}", apiInvoker.escapeString(tenantId.toString()));
    
    resourcePath = resourcePath.replaceAll("\\{" + "site_id" + "\\}", apiInvoker.escapeString(siteId.toString()));
    
    resourcePath = resourcePath.replaceAll("\\{" + "mesh_id" + "\\}", apiInvoker.escapeString(meshId.toString()));
    
    resourcePath = resourcePath.replaceAll("\\{" + "device_id" + "\\}", apiInvoker.escapeString(deviceId.toString()));
    
    
    // query params
    Map<String, String> queryParams = new HashMap<String, String>();
    // The same raw header map is later passed to ResponseLinkHandler when the reply is a 202.
    Map headerParams = new HashMap();

    
    // multiple is optional and is sent only when non-null.
    if (multiple != null && !"null".equals(multiple.toString())) {
      queryParams.put("multiple", multiple.toString());
    }
    
    
    if (repeats != null && !"null".equals(repeats.toString())) {
      queryParams.put("repeats", repeats.toString());
    }
    
    // The application code header is required in the same way as for getState.
    headerParams.put("CsrmeshApplicationCode", csrmeshApplicationCode);
    // This strips the template down to "application/vnd.csrmesh.vd07r24+json", the same Accept
    // value every method in this class sends.
    headerParams.put("Accept", "{mediaType=application/vnd.csrmesh.vd07r24+json}".replaceAll("mediaType=", "").replaceAll("\\{","" ).replaceAll("\\}",""));

    String acceptHeader = "{mediaType=application/vnd.csrmesh.vd07r24+json}".replaceAll("mediaType=", "").replaceAll("\\{","" ).replaceAll("\\}","");
    // getWhite adds no "ack" parameter, so ackResponse and ackQueryParamPresent are both false,
    // and a 200 or 202 always reaches the result-delivery branch.
    boolean ackResponse = (queryParams.get("ack") != null && queryParams.get("ack").equals("true"));
    boolean ackQueryParamPresent = (queryParams.get("ack") != null);
    // With multiple=2 this flag is true. It only changes what ResponseLinkHandler receives.
    Boolean ackmultiple = (multiple != null && multiple>1);
    Integer result = -1;
    
    try {
        result = apiInvoker.invokeAPI(serverUrl, resourcePath, "POST", queryParams, postBody, headerParams, acceptHeader, new ApiInvoker.ApiResponseCallback() {
            @Override
            public void onResponse(ApiInvoker.ApiResponse response) throws ApiException {
                final ErrorResponse errResponse;
                if (response.errResponse != null) {
                    // Error bodies are parsed into ErrorResponse before the status is examined.
                    errResponse = (ErrorResponse) ApiInvoker.deserialize(response.errResponse, "ErrorResponse", ErrorResponse.class);
                } else {
                    errResponse = null;
                }
                
                // A status other than 200 or 202 skips decoding and goes straight to
                // requestSentCallback.
                if ((response.status == 200) || (response.status == 202)) {
                    if (ackQueryParamPresent && !ackResponse) {
                        if (requestSentCallback != null) {
                            requestSentCallback.onRequestSent(0, response.requestID, errResponse);
                        }
                    } else {
                        if (response.status == 202) {
                            // Accepted: the result is fetched later through the response link
                            if (requestSentCallback != null) {
                                // For a 202, acceptance is announced with code 0 before the link
                                // is handed off.
                                requestSentCallback.onRequestSent(0, response.requestID, errResponse);
                            }
                            try {
                                // The 202 body is read as a ResponseLink; a malformed body throws
                                // ApiException here.
                                ResponseLink responseLink = (ResponseLink) ApiInvoker.deserialize(response.response, "", ResponseLink.class);
                                ResponseLinkHandler.getInstance().responseWithApiClient(apiInvoker, serverUrl, acceptHeader, headerParams, ackmultiple, responseLink, response.requestID, new ApiInvoker.ApiResponseCallback() {
                                    @Override
                                    public void onResponse(ApiInvoker.ApiResponse response) throws ApiException {
                                        if (response.status == 200) {
                                            try {
                                                String result = response.response;
                                                // The white query decodes into LightWhiteResponse,
                                                // which is the only difference in result handling
                                                // from getState.
                                                LightWhiteResponse output = (LightWhiteResponse) ApiInvoker.deserialize(result, "", LightWhiteResponse.class);
                                                if (callback != null) {
                                                    callback.onAckReceived(output, 0, response.requestID, errResponse);
                                                }
                                            } catch (ApiException e) {
                                                throw e;
                                            }
                                        } else {
                                            if (callback != null) {
                                                // A failed linked reply yields a null
                                                // LightWhiteResponse plus the status, so the
                                                // callback must check the code first.
                                                callback.onAckReceived(null, response.status, response.requestID, errResponse);
                                            }
                                        }
                                    }
                                });
                            } catch (ApiException e) {
                                throw e;
                            }
                        } else if (response.status == 200){
                            try {
                                String result = response.response;
                                // On a direct 200 the white response is decoded inline, and
                                // requestSentCallback is not called.
                                LightWhiteResponse output = (LightWhiteResponse) ApiInvoker.deserialize(result, "", LightWhiteResponse.class);
                                if (callback != null) {
                                    callback.onAckReceived(output, 0, response.requestID, errResponse);
                                }
                            } catch (ApiException e) {
                                throw e;
                            }
                        }
                    }
                } else {
                    if (requestSentCallback != null) {
                        // A rejected request reports its HTTP status to requestSentCallback and
                        // never reaches the typed callback.
                        requestSentCallback.onRequestSent(response.status, response.requestID, errResponse);
                    }
                }
            }
        });
          
      
      
    } catch (ApiException ex) {
      throw ex;
    }
    // Returns the invokeAPI result; the white level arrives only through the callback.
    return result;
    
  }

  /**
   * Sets a device's colour temperature by posting the given request body, and reports the
   * resulting light state through a LightStateResponseCallback. Like the two query methods it
   * takes no ack argument, so the full reply flow always runs.
   */
  public int setColorTemp (String tenantId, String siteId, String meshId, String deviceId, String csrmeshApplicationCode, Integer multiple, Integer repeats, LightSetColorTempRequest body, final RequestSentCallback requestSentCallback, final LightStateResponseCallback callback) throws ApiException {
    ApiInvoker apiInvoker = ApiInvoker.getInstance();
    String serverUrl = Config.getCNCServerUrl();
    // The caller's request object is the POST body; how it is serialized is left to invokeAPI.
    Object postBody = body;

    // create path and map variables
    String resourcePath = "/tenants/{tenant_id}/sites/{site_id}/meshes/{mesh_id}/devices/{device_id}/models/light/messages/set_color_temp".replaceAll("\\{format\\}","json");
    
    // The four identifiers fill the same device path prefix as the other methods, ending in
    // set_color_temp; a null identifier fails at toString().
    resourcePath = resourcePath.replaceAll("\\{" + "tenant_id" + "\\}", apiInvoker.escapeString(tenantId.toString()));
    
    resourcePath = resourcePath.replaceAll("\\{" + "site_id" + "\\}", apiInvoker.escapeString(siteId.toString()));
    
    resourcePath = resourcePath.replaceAll("\\{" + "mesh_id" + "\\}", apiInvoker.escapeString(meshId.toString()));
    
    resourcePath = resourcePath.replaceAll("\\{" + "device_id" + "\\}", apiInvoker.escapeString(deviceId.toString()));
    
    
    // query params
    Map<String, String> queryParams = new HashMap<String, String>();
    Map headerParams = new HashMap();

    
    // multiple and repeats are the only optional query parameters for this message.
    if (multiple != null && !"null".equals(multiple.toString())) {
      queryParams.put("multiple", multiple.toString());
    }
    
    
    if (repeats != null && !"null".equals(repeats.toString())) {
      queryParams.put("repeats", repeats.toString());
    }
    
    // Header setup is identical to the other methods, so the Accept value sent is
    // "application/vnd.csrmesh.vd07r24+json".
    headerParams.put("CsrmeshApplicationCode", csrmeshApplicationCode);
    headerParams.put("Accept", "{mediaType=application/vnd.csrmesh.vd07r24+json}".replaceAll("mediaType=", "").replaceAll("\\{","" ).replaceAll("\\}",""));

    String acceptHeader = "{mediaType=application/vnd.csrmesh.vd07r24+json}".replaceAll("mediaType=", "").replaceAll("\\{","" ).replaceAll("\\}","");
    // No "ack" key is ever put into the query here, so this is false and the ack-off branch below
    // cannot be taken.
    boolean ackResponse = (queryParams.get("ack") != null && queryParams.get("ack").equals("true"));
    boolean ackQueryParamPresent = (queryParams.get("ack") != null);
    // For example multiple=4 makes this true, which is passed on only when the reply is a 202.
    Boolean ackmultiple = (multiple != null && multiple>1);
    Integer result = -1;
    
    try {
        // The body, query and headers go out in one POST, and the anonymous callback below handles
        // the reply.
        result = apiInvoker.invokeAPI(serverUrl, resourcePath, "POST", queryParams, postBody, headerParams, acceptHeader, new ApiInvoker.ApiResponseCallback() {
            @Override
            public void onResponse(ApiInvoker.ApiResponse response) throws ApiException {
                final ErrorResponse errResponse;
                if (response.errResponse != null) {
                    // Any error body becomes an ErrorResponse, which both callbacks receive later.
                    errResponse = (ErrorResponse) ApiInvoker.deserialize(response.errResponse, "ErrorResponse", ErrorResponse.class);
                } else {
                    errResponse = null;
                }
                
                if ((response.status == 200) || (response.status == 202)) {
                    if (ackQueryParamPresent && !ackResponse) {
                        if (requestSentCallback != null) {
                            requestSentCallback.onRequestSent(0, response.requestID, errResponse);
                        }
                    } else {
                        // A 202 means the new state must be fetched through the link in the reply
                        // body.
                        if (response.status == 202) {
                            // Accepted: the result is fetched later through the response link
                            if (requestSentCallback != null) {
                                requestSentCallback.onRequestSent(0, response.requestID, errResponse);
                            }
                            try {
                                ResponseLink responseLink = (ResponseLink) ApiInvoker.deserialize(response.response, "", ResponseLink.class);
                                // The captured errResponse comes from this first reply and is the
                                // one reported again from the linked result.
                                ResponseLinkHandler.getInstance().responseWithApiClient(apiInvoker, serverUrl, acceptHeader, headerParams, ackmultiple, responseLink, response.requestID, new ApiInvoker.ApiResponseCallback() {
                                    @Override
                                    public void onResponse(ApiInvoker.ApiResponse response) throws ApiException {
                                        if (response.status == 200) {
                                            try {
                                                String result = response.response;
                                                // A successful linked reply decodes into the light
                                                // state after the colour-temperature change.
                                                LightStateResponse output = (LightStateResponse) ApiInvoker.deserialize(result, "", LightStateResponse.class);
                                                if (callback != null) {
                                                    callback.onAckReceived(output, 0, response.requestID, errResponse);
                                                }
                                            } catch (ApiException e) {
                                                throw e;
                                            }
                                        } else {
                                            if (callback != null) {
                                                // A failed follow-up reports its status with a null
                                                // state.
                                                callback.onAckReceived(null, response.status, response.requestID, errResponse);
                                            }
                                        }
                                    }
                                });
                            } catch (ApiException e) {
                                throw e;
                            }
                        } else if (response.status == 200){
                            try {
                                String result = response.response;
                                // When the server answers 200 directly, the new state is decoded
                                // from the inline body.
                                LightStateResponse output = (LightStateResponse) ApiInvoker.deserialize(result, "", LightStateResponse.class);
                                if (callback != null) {
                                    callback.onAckReceived(output, 0, response.requestID, errResponse);
                                }
                            } catch (ApiException e) {
                                throw e;
                            }
                        }
                    }
                } else {
                    if (requestSentCallback != null) {
                        // Any non-success status is reported only here, with the HTTP code.
                        requestSentCallback.onRequestSent(response.status, response.requestID, errResponse);
                    }
                }
            }
        });
          
      
      
    } catch (ApiException ex) {
      throw ex;
    }
    // Returns the invokeAPI value; -1 remains only if invokeAPI never returned a value.
    return result;
    
  }

  /**
   * Sets a device's light level. Unlike the methods above, it accepts an optional ack flag that is
   * sent as a query parameter and changes how a successful reply is handled.
   */
  public int setLevel (String tenantId, String siteId, String meshId, String deviceId, String csrmeshApplicationCode, Integer multiple, Integer repeats, Boolean ack, LightSetLevelRequest body, final RequestSentCallback requestSentCallback, final LightStateResponseCallback callback) throws ApiException {
    ApiInvoker apiInvoker = ApiInvoker.getInstance();
    String serverUrl = Config.getCNCServerUrl();
    // The LightSetLevelRequest is posted as the body.
    Object postBody = body;

    // create path and map variables
    String resourcePath = "/tenants/{tenant_id}/sites/{site_id}/meshes/{mesh_id}/devices/{device_id}/models/light/messages/set_level".replaceAll("\\{format\\}","json");
    
    // Path building matches the other methods; the message segment is set_level.
    resourcePath = resourcePath.replaceAll("\\{" + "tenant_id" + "\\}", apiInvoker.escapeString(tenantId.toString()));
    
    resourcePath = resourcePath.replaceAll("\\{" + "site_id" + "\\}", apiInvoker.escapeString(siteId.toString()));
    
    resourcePath = resourcePath.replaceAll("\\{" + "mesh_id" + "\\}", apiInvoker.escapeString(meshId.toString()));
    
    resourcePath = resourcePath.replaceAll("\\{" + "device_id" + "\\}", apiInvoker.escapeString(deviceId.toString()));
    
    
    // query params
    Map<String, String> queryParams = new HashMap<String, String>();
    Map headerParams = new HashMap();

    
    // multiple is sent only when non-null, and it also drives ackmultiple below.
    if (multiple != null && !"null".equals(multiple.toString())) {
      queryParams.put("multiple", multiple.toString());
    }
    
    
    if (repeats != null && !"null".equals(repeats.toString())) {
      queryParams.put("repeats", repeats.toString());
    }
    
    // ack is sent as "true" or "false", or left out when null. Null and true lead to the same
    // reply handling, because only a present "false" changes the path.
    if (ack != null && !"null".equals(ack.toString())) {
      queryParams.put("ack", ack.toString());
    }
    
    headerParams.put("CsrmeshApplicationCode", csrmeshApplicationCode);
    headerParams.put("Accept", "{mediaType=application/vnd.csrmesh.vd07r24+json}".replaceAll("mediaType=", "").replaceAll("\\{","" ).replaceAll("\\}",""));

    String acceptHeader = "{mediaType=application/vnd.csrmesh.vd07r24+json}".replaceAll("mediaType=", "").replaceAll("\\{","" ).replaceAll("\\}","");
    // Worked cases: ack=true puts "ack"="true", so this is true; ack=false puts "false", so this
    // is false; ack=null puts nothing, so this is false.
    boolean ackResponse = (queryParams.get("ack") != null && queryParams.get("ack").equals("true"));
    // Worked cases: ack=true or ack=false give true here, and ack=null gives false. Only ack=false
    // combines presence with a false ackResponse.
    boolean ackQueryParamPresent = (queryParams.get("ack") != null);
    // multiple=1 gives false and multiple=5 gives true; the flag is not affected by ack.
    Boolean ackmultiple = (multiple != null && multiple>1);
    Integer result = -1;
    
    try {
        // The POST carries the level body and whatever optional query parameters were set above.
        result = apiInvoker.invokeAPI(serverUrl, resourcePath, "POST", queryParams, postBody, headerParams, acceptHeader, new ApiInvoker.ApiResponseCallback() {
            @Override
            public void onResponse(ApiInvoker.ApiResponse response) throws ApiException {
                final ErrorResponse errResponse;
                if (response.errResponse != null) {
                    errResponse = (ErrorResponse) ApiInvoker.deserialize(response.errResponse, "ErrorResponse", ErrorResponse.class);
                } else {
                    errResponse = null;
                }
                
                if ((response.status == 200) || (response.status == 202)) {
                    // Reached with ack=false: a 200 or 202 is reported to requestSentCallback as
                    // code 0, and callback is never called, even if the body holds a state.
                    if (ackQueryParamPresent && !ackResponse) {
                        if (requestSentCallback != null) {
                            requestSentCallback.onRequestSent(0, response.requestID, errResponse);
                        }
                    } else {
                        // With ack=true or ack absent, a 202 leads to the link follow-up.
                        if (response.status == 202) {
                            // Accepted: the result is fetched later through the response link
                            if (requestSentCallback != null) {
                                // Acceptance is announced first, so the caller gets the request ID
                                // before any state.
                                requestSentCallback.onRequestSent(0, response.requestID, errResponse);
                            }
                            try {
                                // The 202 body must parse as a ResponseLink, or ApiException is
                                // thrown from onResponse.
                                ResponseLink responseLink = (ResponseLink) ApiInvoker.deserialize(response.response, "", ResponseLink.class);
                                ResponseLinkHandler.getInstance().responseWithApiClient(apiInvoker, serverUrl, acceptHeader, headerParams, ackmultiple, responseLink, response.requestID, new ApiInvoker.ApiResponseCallback() {
                                    @Override
                                    public void onResponse(ApiInvoker.ApiResponse response) throws ApiException {
                                        if (response.status == 200) {
                                            try {
                                                String result = response.response;
                                                // A 200 on the linked reply decodes into the
                                                // device's state after the level change.
                                                LightStateResponse output = (LightStateResponse) ApiInvoker.deserialize(result, "", LightStateResponse.class);
                                                if (callback != null) {
                                                    callback.onAckReceived(output, 0, response.requestID, errResponse);
                                                }
                                            } catch (ApiException e) {
                                                throw e;
                                            }
                                        } else {
                                            if (callback != null) {
                                                // Non-200 linked replies give the callback a null
                                                // state and the status code.
                                                callback.onAckReceived(null, response.status, response.requestID, errResponse);
                                            }
                                        }
                                    }
                                });
                            } catch (ApiException e) {
                                throw e;
                            }
                        } else if (response.status == 200){
                            try {
                                String result = response.response;
                                // A direct 200 with acknowledgement wanted decodes the state
                                // inline, without calling requestSentCallback.
                                LightStateResponse output = (LightStateResponse) ApiInvoker.deserialize(result, "", LightStateResponse.class);
                                if (callback != null) {
                                    callback.onAckReceived(output, 0, response.requestID, errResponse);
                                }
                            } catch (ApiException e) {
                                throw e;
                            }
                        }
                    }
                } else {
                    if (requestSentCallback != null) {
                        // Any status outside 200 and 202 goes to requestSentCallback whatever the
                        // ack value.
                        requestSentCallback.onRequestSent(response.status, response.requestID, errResponse);
                    }
                }
            }
        });
          
      
      
    } catch (ApiException ex) {
      throw ex;
    }
    // Returns the invokeAPI value; the new level is reported only through the callbacks.
    return result;
    
  }

  /**
   * Sets a device's power level. Its parameters and reply handling match setLevel, including the
   * optional ack flag, with a LightSetPowerLevelRequest as the body.
   */
  public int setPowerLevel (String tenantId, String siteId, String meshId, String deviceId, String csrmeshApplicationCode, Integer multiple, Integer repeats, Boolean ack, LightSetPowerLevelRequest body, final RequestSentCallback requestSentCallback, final LightStateResponseCallback callback) throws ApiException {
    ApiInvoker apiInvoker = ApiInvoker.getInstance();
    String serverUrl = Config.getCNCServerUrl();
    // The power-level request object is posted unchanged as the body.
    Object postBody = body;

    // create path and map variables
    String resourcePath = "/tenants/{tenant_id}/sites/{site_id}/meshes/{mesh_id}/devices/{device_id}/models/light/messages/set_power_level".replaceAll("\\{format\\}","json");
    
    // The message segment is set_power_level; the identifiers are escaped and must be non-null.
    resourcePath = resourcePath.replaceAll("\\{" + "tenant_id" + "\\}", apiInvoker.escapeString(tenantId.toString()));
    
    resourcePath = resourcePath.replaceAll("\\{" + "site_id" + "\\}", apiInvoker.escapeString(siteId.toString()));
    
    resourcePath = resourcePath.replaceAll("\\{" + "mesh_id" + "\\}", apiInvoker.escapeString(meshId.toString()));
    
    resourcePath = resourcePath.replaceAll("\\{" + "device_id" + "\\}", apiInvoker.escapeString(deviceId.toString()));
    
    
    // query params
    Map<String, String> queryParams = new HashMap<String, String>();
    Map headerParams = new HashMap();

    
    // Each optional parameter is added only when it is non-null, so an empty query is possible.
    if (multiple != null && !"null".equals(multiple.toString())) {
      queryParams.put("multiple", multiple.toString());
    }
    
    
    if (repeats != null && !"null".equals(repeats.toString())) {
      queryParams.put("repeats", repeats.toString());
    }
    
    // Passing ack=false asks for a fire-and-forget reply, handled at the branch where
    // ackQueryParamPresent is true and ackResponse is false.
    if (ack != null && !"null".equals(ack.toString())) {
      queryParams.put("ack", ack.toString());
    }
    
    headerParams.put("CsrmeshApplicationCode", csrmeshApplicationCode);
    headerParams.put("Accept", "{mediaType=application/vnd.csrmesh.vd07r24+json}".replaceAll("mediaType=", "").replaceAll("\\{","" ).replaceAll("\\}",""));

    String acceptHeader = "{mediaType=application/vnd.csrmesh.vd07r24+json}".replaceAll("mediaType=", "").replaceAll("\\{","" ).replaceAll("\\}","");
    // Only the exact text "true" counts, which Boolean.toString produces for TRUE.
    boolean ackResponse = (queryParams.get("ack") != null && queryParams.get("ack").equals("true"));
    boolean ackQueryParamPresent = (queryParams.get("ack") != null);
    // This flag goes only to ResponseLinkHandler when the reply is a 202.
    Boolean ackmultiple = (multiple != null && multiple>1);
    Integer result = -1;
    
    try {
        // The reply callback below is the same routing used by setLevel.
        result = apiInvoker.invokeAPI(serverUrl, resourcePath, "POST", queryParams, postBody, headerParams, acceptHeader, new ApiInvoker.ApiResponseCallback() {
            @Override
            public void onResponse(ApiInvoker.ApiResponse response) throws ApiException {
                final ErrorResponse errResponse;
                if (response.errResponse != null) {
                    errResponse = (ErrorResponse) ApiInvoker.deserialize(response.errResponse, "ErrorResponse", ErrorResponse.class);
                } else {
                    errResponse = null;
                }
                
                if ((response.status == 200) || (response.status == 202)) {
                    // With ack=false this reports code 0 and the request ID, and no light state is
                    // delivered.
                    if (ackQueryParamPresent && !ackResponse) {
                        if (requestSentCallback != null) {
                            requestSentCallback.onRequestSent(0, response.requestID, errResponse);
                        }
                    } else {
                        if (response.status == 202) {
                            // Accepted: the result is fetched later through the response link
                            if (requestSentCallback != null) {
                                // On a 202 the caller hears about acceptance before the linked
                                // state arrives.
                                requestSentCallback.onRequestSent(0, response.requestID, errResponse);
                            }
                            try {
                                ResponseLink responseLink = (ResponseLink) ApiInvoker.deserialize(response.response, "", ResponseLink.class);
                                // The follow-up reuses the header map built above, application
                                // code included.
                                ResponseLinkHandler.getInstance().responseWithApiClient(apiInvoker, serverUrl, acceptHeader, headerParams, ackmultiple, responseLink, response.requestID, new ApiInvoker.ApiResponseCallback() {
                                    @Override
                                    public void onResponse(ApiInvoker.ApiResponse response) throws ApiException {
                                        if (response.status == 200) {
                                            try {
                                                String result = response.response;
                                                // The linked reply decodes into LightStateResponse,
                                                // the same state type setLevel reports.
                                                LightStateResponse output = (LightStateResponse) ApiInvoker.deserialize(result, "", LightStateResponse.class);
                                                if (callback != null) {
                                                    callback.onAckReceived(output, 0, response.requestID, errResponse);
                                                }
                                            } catch (ApiException e) {
                                                throw e;
                                            }
                                        } else {
                                            if (callback != null) {
                                                // A failed follow-up is reported through callback,
                                                // not requestSentCallback, with a null state.
                                                callback.onAckReceived(null, response.status, response.requestID, errResponse);
                                            }
                                        }
                                    }
                                });
                            } catch (ApiException e) {
                                throw e;
                            }
                        } else if (response.status == 200){
                            try {
                                String result = response.response;
                                // A direct 200 carries the state inline; requestSentCallback is
                                // skipped on this path.
                                LightStateResponse output = (LightStateResponse) ApiInvoker.deserialize(result, "", LightStateResponse.class);
                                if (callback != null) {
                                    callback.onAckReceived(output, 0, response.requestID, errResponse);
                                }
                            } catch (ApiException e) {
                                throw e;
                            }
                        }
                    }
                } else {
                    if (requestSentCallback != null) {
                        // Errors such as 401 reach requestSentCallback with the parsed
                        // ErrorResponse, if one was sent.
                        requestSentCallback.onRequestSent(response.status, response.requestID, errResponse);
                    }
                }
            }
        });
          
      
      
    } catch (ApiException ex) {
      throw ex;
    }
    // Returns the int from invokeAPI unchanged.
    return result;
    
  }

  /**
   * Sets a device's RGB colour, with the same optional ack handling as setLevel, and reports the
   * resulting light state through a LightStateResponseCallback.
   */
  public int setRgb (String tenantId, String siteId, String meshId, String deviceId, String csrmeshApplicationCode, Integer multiple, Integer repeats, Boolean ack, LightSetRgbRequest body, final RequestSentCallback requestSentCallback, final LightStateResponseCallback callback) throws ApiException {
    ApiInvoker apiInvoker = ApiInvoker.getInstance();
    String serverUrl = Config.getCNCServerUrl();
    // The LightSetRgbRequest is posted as the body.
    Object postBody = body;

    // create path and map variables
    String resourcePath = "/tenants/{tenant_id}/sites/{site_id}/meshes/{mesh_id}/devices/{device_id}/models/light/messages/set_rgb".replaceAll("\\{format\\}","json");
    
    // The message segment is set_rgb; each identifier is escaped by the invoker and must be
    // non-null.
    resourcePath = resourcePath.replaceAll("\\{" + "tenant_id" + "\\}", apiInvoker.escapeString(tenantId.toString()));
    
    resourcePath = resourcePath.replaceAll("\\{" + "site_id" + "\\}", apiInvoker.escapeString(siteId.toString()));
    
    resourcePath = resourcePath.replaceAll("\\{" + "mesh_id" + "\\}", apiInvoker.escapeString(meshId.toString()));
    
    resourcePath = resourcePath.replaceAll("\\{" + "device_id" + "\\}", apiInvoker.escapeString(deviceId.toString()));
    
    
    // query params
    Map<String, String> queryParams = new HashMap<String, String>();
    Map headerParams = new HashMap();

    
    if (multiple != null && !"null".equals(multiple.toString())) {
      queryParams.put("multiple", multiple.toString());
    }
    
    
    if (repeats != null && !"null".equals(repeats.toString())) {
      queryParams.put("repeats", repeats.toString());
    }
    
    // ack is optional: null leaves it out of the query, and false suppresses result delivery.
    if (ack != null && !"null".equals(ack.toString())) {
      queryParams.put("ack", ack.toString());
    }
    
    headerParams.put("CsrmeshApplicationCode", csrmeshApplicationCode);
    headerParams.put("Accept", "{mediaType=application/vnd.csrmesh.vd07r24+json}".replaceAll("mediaType=", "").replaceAll("\\{","" ).replaceAll("\\}",""));

    String acceptHeader = "{mediaType=application/vnd.csrmesh.vd07r24+json}".replaceAll("mediaType=", "").replaceAll("\\{","" ).replaceAll("\\}","");
    // With ack=true both ack flags are true and replies follow the full flow; with ack=false only
    // the sent notice is given.
    boolean ackResponse = (queryParams.get("ack") != null && queryParams.get("ack").equals("true"));
    boolean ackQueryParamPresent = (queryParams.get("ack") != null);
    // A value of multiple above 1 marks the request as expecting several responses for
    // ResponseLinkHandler.
    Boolean ackmultiple = (multiple != null && multiple>1);
    Integer result = -1;
    
    try {
        // The POST goes out with the RGB body, and the anonymous callback routes the reply.
        result = apiInvoker.invokeAPI(serverUrl, resourcePath, "POST", queryParams, postBody, headerParams, acceptHeader, new ApiInvoker.ApiResponseCallback() {
            @Override
            public void onResponse(ApiInvoker.ApiResponse response) throws ApiException {
                final ErrorResponse errResponse;
                if (response.errResponse != null) {
                    errResponse = (ErrorResponse) ApiInvoker.deserialize(response.errResponse, "ErrorResponse", ErrorResponse.class);
                } else {
                    errResponse = null;
                }
                
                if ((response.status == 200) || (response.status == 202)) {
                    // For ack=false the body is ignored and only code 0 is reported.
                    if (ackQueryParamPresent && !ackResponse) {
                        if (requestSentCallback != null) {
                            requestSentCallback.onRequestSent(0, response.requestID, errResponse);
                        }
                    } else {
                        if (response.status == 202) {
                            // Accepted: the result is fetched later through the response link
                            if (requestSentCallback != null) {
                                // A 202 first reports acceptance, then follows the link in its
                                // body.
                                requestSentCallback.onRequestSent(0, response.requestID, errResponse);
                            }
                            try {
                                // The link is parsed from the 202 body; a parse failure throws out
                                // of onResponse.
                                ResponseLink responseLink = (ResponseLink) ApiInvoker.deserialize(response.response, "", ResponseLink.class);
                                ResponseLinkHandler.getInstance().responseWithApiClient(apiInvoker, serverUrl, acceptHeader, headerParams, ackmultiple, responseLink, response.requestID, new ApiInvoker.ApiResponseCallback() {
                                    @Override
                                    public void onResponse(ApiInvoker.ApiResponse response) throws ApiException {
                                        if (response.status == 200) {
                                            try {
                                                String result = response.response;
                                                // The state fetched through the link is decoded as
                                                // LightStateResponse.
                                                LightStateResponse output = (LightStateResponse) ApiInvoker.deserialize(result, "", LightStateResponse.class);
                                                if (callback != null) {
                                                    callback.onAckReceived(output, 0, response.requestID, errResponse);
                                                }
                                            } catch (ApiException e) {
                                                throw e;
                                            }
                                        } else {
                                            if (callback != null) {
                                                // A non-200 follow-up passes its status and a null
                                                // state to callback.
                                                callback.onAckReceived(null, response.status, response.requestID, errResponse);
                                            }
                                        }
                                    }
                                });
                            } catch (ApiException e) {
                                throw e;
                            }
                        } else if (response.status == 200){
                            try {
                                String result = response.response;
                                // A direct 200 is decoded inline and reported with code 0.
                                LightStateResponse output = (LightStateResponse) ApiInvoker.deserialize(result, "", LightStateResponse.class);
                                if (callback != null) {
                                    callback.onAckReceived(output, 0, response.requestID, errResponse);
                                }
                            } catch (ApiException e) {
                                throw e;
                            }
                        }
                    }
                } else {
                    if (requestSentCallback != null) {
                        // Failure statuses are reported only to requestSentCallback.
                        requestSentCallback.onRequestSent(response.status, response.requestID, errResponse);
                    }
                }
            }
        });
          
      
      
    } catch (ApiException ex) {
      throw ex;
    }
    // Returns what invokeAPI returned.
    return result;
    
  }

  /**
   * Sets a device's white level and reports the outcome as a LightWhiteResponse, pairing it with
   * getWhite. It accepts the optional ack flag handled as in setLevel.
   */
  public int setWhite (String tenantId, String siteId, String meshId, String deviceId, String csrmeshApplicationCode, Integer multiple, Integer repeats, Boolean ack, LightSetWhiteRequest body, final RequestSentCallback requestSentCallback, final LightWhiteResponseCallback callback) throws ApiException {
    ApiInvoker apiInvoker = ApiInvoker.getInstance();
    String serverUrl = Config.getCNCServerUrl();
    // The LightSetWhiteRequest is posted as the body.
    Object postBody = body;

    // create path and map variables
    String resourcePath = "/tenants/{tenant_id}/sites/{site_id}/meshes/{mesh_id}/devices/{device_id}/models/light/messages/set_white".replaceAll("\\{format\\}","json");
    
    // The message segment is set_white; identifiers are escaped and must be non-null.
    resourcePath = resourcePath.replaceAll("\\{" + "tenant_id" + "\\}", apiInvoker.escapeString(tenantId.toString()));
    
    resourcePath = resourcePath.replaceAll("\\{" + "site_id" + "\\}", apiInvoker.escapeString(siteId.toString()));
    
    resourcePath = resourcePath.replaceAll("\\{" + "mesh_id" + "\\}", apiInvoker.escapeString(meshId.toString()));
    
    resourcePath = resourcePath.replaceAll("\\{" + "device_id" + "\\}", apiInvoker.escapeString(deviceId.toString()));
    
    
    // query params
    Map<String, String> queryParams = new HashMap<String, String>();
    Map headerParams = new HashMap();

    
    if (multiple != null && !"null".equals(multiple.toString())) {
      queryParams.put("multiple", multiple.toString());
    }
    
    
    if (repeats != null && !"null".equals(repeats.toString())) {
      queryParams.put("repeats", repeats.toString());
    }
    
    // ack=false here means no LightWhiteResponse is delivered; only requestSentCallback hears of
    // the request.
    if (ack != null && !"null".equals(ack.toString())) {
      queryParams.put("ack", ack.toString());
    }
    
    headerParams.put("CsrmeshApplicationCode", csrmeshApplicationCode);
    headerParams.put("Accept", "{mediaType=application/vnd.csrmesh.vd07r24+json}".replaceAll("mediaType=", "").replaceAll("\\{","" ).replaceAll("\\}",""));

    String acceptHeader = "{mediaType=application/vnd.csrmesh.vd07r24+json}".replaceAll("mediaType=", "").replaceAll("\\{","" ).replaceAll("\\}","");
    // ack=true makes this true; ack=null leaves the key out, so it is false but the full flow
    // still runs.
    boolean ackResponse = (queryParams.get("ack") != null && queryParams.get("ack").equals("true"));
    boolean ackQueryParamPresent = (queryParams.get("ack") != null);
    // Computed only from multiple; it goes to ResponseLinkHandler when the reply is a 202.
    Boolean ackmultiple = (multiple != null && multiple>1);
    Integer result = -1;
    
    try {
        // Sends the white request, with replies handled by the callback below.
        result = apiInvoker.invokeAPI(serverUrl, resourcePath, "POST", queryParams, postBody, headerParams, acceptHeader, new ApiInvoker.ApiResponseCallback() {
            @Override
            public void onResponse(ApiInvoker.ApiResponse response) throws ApiException {
                final ErrorResponse errResponse;
                if (response.errResponse != null) {
                    errResponse = (ErrorResponse) ApiInvoker.deserialize(response.errResponse, "ErrorResponse", ErrorResponse.class);
                } else {
                    errResponse = null;
                }
                
                if ((response.status == 200) || (response.status == 202)) {
                    // The ack=false case reports code 0 and stops without decoding.
                    if (ackQueryParamPresent && !ackResponse) {
                        if (requestSentCallback != null) {
                            requestSentCallback.onRequestSent(0, response.requestID, errResponse);
                        }
                    } else {
                        if (response.status == 202) {
                            // Accepted: the result is fetched later through the response link
                            if (requestSentCallback != null) {
                                // On a 202, acceptance is reported before the link is handed to
                                // ResponseLinkHandler.
                                requestSentCallback.onRequestSent(0, response.requestID, errResponse);
                            }
                            try {
                                ResponseLink responseLink = (ResponseLink) ApiInvoker.deserialize(response.response, "", ResponseLink.class);
                                // The follow-up request reuses the same invoker, URL, Accept value
                                // and headers as this call.
                                ResponseLinkHandler.getInstance().responseWithApiClient(apiInvoker, serverUrl, acceptHeader, headerParams, ackmultiple, responseLink, response.requestID, new ApiInvoker.ApiResponseCallback() {
                                    @Override
                                    public void onResponse(ApiInvoker.ApiResponse response) throws ApiException {
                                        if (response.status == 200) {
                                            try {
                                                String result = response.response;
                                                // A successful linked reply decodes into
                                                // LightWhiteResponse, not LightStateResponse.
                                                LightWhiteResponse output = (LightWhiteResponse) ApiInvoker.deserialize(result, "", LightWhiteResponse.class);
                                                if (callback != null) {
                                                    callback.onAckReceived(output, 0, response.requestID, errResponse);
                                                }
                                            } catch (ApiException e) {
                                                throw e;
                                            }
                                        } else {
                                            if (callback != null) {
                                                // A failed linked reply gives callback a null white
                                                // response and the status code.
                                                callback.onAckReceived(null, response.status, response.requestID, errResponse);
                                            }
                                        }
                                    }
                                });
                            } catch (ApiException e) {
                                throw e;
                            }
                        } else if (response.status == 200){
                            try {
                                String result = response.response;
                                // A direct 200 decodes the white response inline and skips
                                // requestSentCallback.
                                LightWhiteResponse output = (LightWhiteResponse) ApiInvoker.deserialize(result, "", LightWhiteResponse.class);
                                if (callback != null) {
                                    callback.onAckReceived(output, 0, response.requestID, errResponse);
                                }
                            } catch (ApiException e) {
                                throw e;
                            }
                        }
                    }
                } else {
                    if (requestSentCallback != null) {
                        // Statuses other than 200 and 202 go only to requestSentCallback, with any
                        // parsed error body.
                        requestSentCallback.onRequestSent(response.status, response.requestID, errResponse);
                    }
                }
            }
        });
          
      
      
    } catch (ApiException ex) {
      throw ex;
    }
    // Returns the invokeAPI value; the white state is reported only through the callbacks.
    return result;
    
  }
  
}
