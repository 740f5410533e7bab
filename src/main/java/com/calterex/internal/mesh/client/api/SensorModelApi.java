/*
 * Sends sensor-model messages (get state, get types, read value, set state, write value) to one
 * mesh device as HTTP POSTs to the server URL from Config, and turns the replies into callbacks.
 * Each method builds the path from the tenant, site, mesh and device ids, adds optional query
 * parameters plus the application-code and Accept headers, and hands everything to the shared
 * ApiInvoker singleton. A response handler reports whether the send worked through
 * RequestSentCallback and passes decoded replies to the method's typed response callback. A 200
 * reply is decoded at once, while a 202 reply carries a ResponseLink that ResponseLinkHandler
 * follows, with a nested handler taking the later reply. The class holds no state; every call
 * builds fresh maps.
 */
package com.calterex.internal.mesh.client.api;

import com.calterex.internal.mesh.client.api.common.Config;
import com.calterex.internal.mesh.client.api.model.ErrorResponse;
import com.calterex.internal.mesh.client.api.model.RequestSentCallback;
import com.calterex.internal.mesh.client.api.model.ResponseLink;
import com.calterex.internal.mesh.client.api.model.SensorGetStateRequest;
import com.calterex.internal.mesh.client.api.model.SensorGetTypesRequest;
import com.calterex.internal.mesh.client.api.model.SensorReadValueRequest;
import com.calterex.internal.mesh.client.api.model.SensorSetStateRequest;
import com.calterex.internal.mesh.client.api.model.SensorStateResponse;
import com.calterex.internal.mesh.client.api.model.SensorStateResponseCallback;
import com.calterex.internal.mesh.client.api.model.SensorTypesResponse;
import com.calterex.internal.mesh.client.api.model.SensorTypesResponseCallback;
import com.calterex.internal.mesh.client.api.model.SensorValueResponse;
import com.calterex.internal.mesh.client.api.model.SensorValueResponseCallback;
import com.calterex.internal.mesh.client.api.model.SensorWriteValueRequest;
import com.calterex.internal.mesh.client.impl.ApiInvoker;
import com.calterex.internal.mesh.client.impl.ResponseLinkHandler;

import java.util.HashMap;
import java.util.Map;

public class SensorModelApi {

  /**
   * Posts to the get_state message path and returns whatever int ApiInvoker.invokeAPI returns,
   * while results arrive through the two callbacks. Either callback may be null, and every call to
   * it is then skipped. The four id strings must be non-null because toString is called on each,
   * so a null id throws NullPointerException before anything is sent.
   */
  public int getState (String tenantId,String siteId,String meshId,String deviceId,String applicationCode, Integer multiple,Integer repeats,final SensorGetStateRequest request,final RequestSentCallback requestSentCallback,final SensorStateResponseCallback responseCallback) throws ApiException {
    ApiInvoker apiInvoker = ApiInvoker.getInstance();
    // The server URL is read from Config on every call, so a changed value applies to the next
    // request. The same URL is also handed to ResponseLinkHandler for the 202 follow-up.
    String url = Config.getCNCServerUrl();
    String resourcePath = "/tenants/{tenant_id}/sites/{site_id}/meshes/{mesh_id}/devices/{device_id}/models/sensor/messages/get_state";
    resourcePath = resourcePath.replaceAll("\\{format\\}","json");
    resourcePath = resourcePath.replaceAll("\\{" + "tenant_id" + "\\}", apiInvoker.escapeString(tenantId.toString()));
    resourcePath = resourcePath.replaceAll("\\{" + "site_id" + "\\}", apiInvoker.escapeString(siteId.toString()));
    resourcePath = resourcePath.replaceAll("\\{" + "mesh_id" + "\\}", apiInvoker.escapeString(meshId.toString()));
    resourcePath = resourcePath.replaceAll("\\{" + "device_id" + "\\}", apiInvoker.escapeString(deviceId.toString()));
    // Each call gets its own pair of maps, so concurrent calls never share query or header
    // entries, even though the callbacks below capture the header map.
    Map<String, String> queryParams = new HashMap<String, String>();
    Map<String, String> headerParams = new HashMap<String, String>();
    // Removing "mediaType=" and both braces from the literal leaves
    // "application/vnd.csrmesh.vd07r24+json". That value is used as the accept argument to
    // invokeAPI, as the Accept header below, and again for the link follow-up.
    String accept = "{mediaType=application/vnd.csrmesh.vd07r24+json}".replaceAll("mediaType=", "").replaceAll("\\{", "").replaceAll("\\}", "");
        // multiple and repeats are added as query parameters only when non-null. A null leaves the
        // key out of the map entirely rather than sending an empty value.
        if(multiple != null && !"null".equals(multiple.toString()))
      queryParams.put("multiple", multiple.toString());
    if(repeats != null && !"null".equals(repeats.toString()))
      queryParams.put("repeats", repeats.toString());

 
    // The application code is stored as given, with no null check. HashMap accepts a null value,
    // so a null code still reaches invokeAPI.
    headerParams.put("CsrmeshApplicationCode", applicationCode);
    headerParams.put("Accept", "{mediaType=application/vnd.csrmesh.vd07r24+json}".replaceAll("mediaType=", "").replaceAll("\\{", "").replaceAll("\\}", ""));


    Boolean ackFlag = queryParams.get("ack") != null?queryParams.get("ack").equals("true"):false;
    Boolean ackParam = queryParams.get("ack") != null;

    // Only a non-null multiple above 1 sets this flag. For example, multiple 3 gives true, while
    // 1, 0 or null give false. It is used only when a 202 sends the call through
    // ResponseLinkHandler.
    Boolean multiFlag = multiple != null && multiple > 1;
    try {
      return apiInvoker.invokeAPI(url, resourcePath, "POST", queryParams, request, headerParams, accept, new ApiInvoker.ApiResponseCallback() {
        @Override
        public void onResponse(ApiInvoker.ApiResponse apiResponse) throws ApiException {
          // The error body, when present, is decoded once here. The same object then goes to every
          // callback below, including the nested one for the followed link, so even a success
          // callback may receive a non-null ErrorResponse.
          ErrorResponse errorResp;
          if (apiResponse.errResponse != null) {
            errorResp = (ErrorResponse) ApiInvoker.deserialize(apiResponse.errResponse, "ErrorResponse", ErrorResponse.class);
          } else {
            errorResp = null;
          }
          // The branches are checked in order. Any status other than 200 or 202 is passed to
          // requestSentCallback as the raw code, and no response callback fires; for example, a
          // 404 yields onRequestSent(404, id, errorResp).
          if(apiResponse.status != 200 && apiResponse.status != 202) {
            if (requestSentCallback != null) {
              requestSentCallback.onRequestSent(apiResponse.status, apiResponse.requestID, errorResp);
            }
          } else if (ackParam && !ackFlag) {
            if (requestSentCallback != null) {
              requestSentCallback.onRequestSent(0, apiResponse.requestID, errorResp );
            }
          } else if(apiResponse.status == 202) {
            if (requestSentCallback != null) {
              //Default to success
              requestSentCallback.onRequestSent(0, apiResponse.requestID, errorResp);
            }
            try {
              ResponseLink responseLink = (ResponseLink) ApiInvoker.deserialize(apiResponse.response, "", ResponseLink.class);
              ResponseLinkHandler.getInstance().responseWithApiClient(apiInvoker, url, accept, headerParams, multiFlag, responseLink, apiResponse.requestID, new ApiInvoker.ApiResponseCallback() {
                @Override
                public void onResponse(ApiInvoker.ApiResponse apiResponse) throws ApiException {
                  // Only a 200 from the followed link is decoded. Any other status reaches the
                  // response callback with a null response and that status, so a callback must
                  // check the status before using the response object.
                  if (apiResponse.status == 200) {
                    try {
                      SensorStateResponse response = (SensorStateResponse) ApiInvoker.deserialize(apiResponse.response, "", SensorStateResponse.class);
                      if (responseCallback != null) {
                        responseCallback.onAckReceived(response, 0, apiResponse.requestID, errorResp);
                      }
                    } catch (ApiException ex) {
                      throw ex;
                    }
                  } else {
                    if (responseCallback != null) {
                      responseCallback.onAckReceived(null, apiResponse.status, apiResponse.requestID, errorResp);
                    }
                  }
                }
              });
            }catch (ApiException ex) {
              throw ex;
            }
          } else if(apiResponse.status == 200) {
            try {
              SensorStateResponse response = (SensorStateResponse) ApiInvoker.deserialize(apiResponse.response, "" , SensorStateResponse.class);
              if (responseCallback != null) {
                responseCallback.onAckReceived(response, 0, apiResponse.requestID, errorResp);
              }
            } catch (ApiException ex) {
              throw ex;
            }
          }
        }
      });
    } catch (ApiException ex) {
      throw ex;
    }
    }
  /**
   * Follows the same flow as getState but posts to get_types. It decodes SensorTypesResponse on
   * both the direct 200 path and the followed-link 200 path and delivers it through
   * SensorTypesResponseCallback.
   */
  public int getTypes (String tenantId,String siteId,String meshId,String deviceId,String applicationCode, Integer multiple,Integer repeats,final SensorGetTypesRequest request,final RequestSentCallback requestSentCallback,final SensorTypesResponseCallback responseCallback) throws ApiException {
    ApiInvoker apiInvoker = ApiInvoker.getInstance();
    String url = Config.getCNCServerUrl();
    String resourcePath = "/tenants/{tenant_id}/sites/{site_id}/meshes/{mesh_id}/devices/{device_id}/models/sensor/messages/get_types";
    resourcePath = resourcePath.replaceAll("\\{format\\}","json");
    resourcePath = resourcePath.replaceAll("\\{" + "tenant_id" + "\\}", apiInvoker.escapeString(tenantId.toString()));
    resourcePath = resourcePath.replaceAll("\\{" + "site_id" + "\\}", apiInvoker.escapeString(siteId.toString()));
    resourcePath = resourcePath.replaceAll("\\{" + "mesh_id" + "\\}", apiInvoker.escapeString(meshId.toString()));
    resourcePath = resourcePath.replaceAll("\\{" + "device_id" + "\\}", apiInvoker.escapeString(deviceId.toString()));
    Map<String, String> queryParams = new HashMap<String, String>();
    Map<String, String> headerParams = new HashMap<String, String>();
    String accept = "{mediaType=application/vnd.csrmesh.vd07r24+json}".replaceAll("mediaType=", "").replaceAll("\\{", "").replaceAll("\\}", "");
        if(multiple != null && !"null".equals(multiple.toString()))
      queryParams.put("multiple", multiple.toString());
    if(repeats != null && !"null".equals(repeats.toString()))
      queryParams.put("repeats", repeats.toString());

 
    headerParams.put("CsrmeshApplicationCode", applicationCode);
    headerParams.put("Accept", "{mediaType=application/vnd.csrmesh.vd07r24+json}".replaceAll("mediaType=", "").replaceAll("\\{", "").replaceAll("\\}", ""));


    Boolean ackFlag = queryParams.get("ack") != null?queryParams.get("ack").equals("true"):false;
    Boolean ackParam = queryParams.get("ack") != null;

    Boolean multiFlag = multiple != null && multiple > 1;
    try {
      return apiInvoker.invokeAPI(url, resourcePath, "POST", queryParams, request, headerParams, accept, new ApiInvoker.ApiResponseCallback() {
        @Override
        public void onResponse(ApiInvoker.ApiResponse apiResponse) throws ApiException {
          ErrorResponse errorResp;
          if (apiResponse.errResponse != null) {
            errorResp = (ErrorResponse) ApiInvoker.deserialize(apiResponse.errResponse, "ErrorResponse", ErrorResponse.class);
          } else {
            errorResp = null;
          }
          // A reply other than 200 or 202 ends the flow after a single onRequestSent carrying that
          // status. The types callback can only be reached through the 200 branch or the 202
          // branch below.
          if(apiResponse.status != 200 && apiResponse.status != 202) {
            if (requestSentCallback != null) {
              requestSentCallback.onRequestSent(apiResponse.status, apiResponse.requestID, errorResp);
            }
          } else if (ackParam && !ackFlag) {
            if (requestSentCallback != null) {
              requestSentCallback.onRequestSent(0, apiResponse.requestID, errorResp );
            }
          } else if(apiResponse.status == 202) {
            if (requestSentCallback != null) {
              //Default to success
              requestSentCallback.onRequestSent(0, apiResponse.requestID, errorResp);
            }
            try {
              ResponseLink responseLink = (ResponseLink) ApiInvoker.deserialize(apiResponse.response, "", ResponseLink.class);
              // The nested handler decides from the followed link's status, not from the first
              // reply's 202, whether it delivers a decoded SensorTypesResponse or a null response.
              ResponseLinkHandler.getInstance().responseWithApiClient(apiInvoker, url, accept, headerParams, multiFlag, responseLink, apiResponse.requestID, new ApiInvoker.ApiResponseCallback() {
                @Override
                public void onResponse(ApiInvoker.ApiResponse apiResponse) throws ApiException {
                  if (apiResponse.status == 200) {
                    try {
                      SensorTypesResponse response = (SensorTypesResponse) ApiInvoker.deserialize(apiResponse.response, "", SensorTypesResponse.class);
                      if (responseCallback != null) {
                        responseCallback.onAckReceived(response, 0, apiResponse.requestID, errorResp);
                      }
                    } catch (ApiException ex) {
                      throw ex;
                    }
                  } else {
                    if (responseCallback != null) {
                      responseCallback.onAckReceived(null, apiResponse.status, apiResponse.requestID, errorResp);
                    }
                  }
                }
              });
            }catch (ApiException ex) {
              throw ex;
            }
          } else if(apiResponse.status == 200) {
            try {
              SensorTypesResponse response = (SensorTypesResponse) ApiInvoker.deserialize(apiResponse.response, "" , SensorTypesResponse.class);
              if (responseCallback != null) {
                responseCallback.onAckReceived(response, 0, apiResponse.requestID, errorResp);
              }
            } catch (ApiException ex) {
              throw ex;
            }
          }
        }
      });
    } catch (ApiException ex) {
      throw ex;
    }
    }
  /**
   * Posts to read_value and decodes SensorValueResponse, delivered through
   * SensorValueResponseCallback. The status routing and the order of callback calls match
   * getState.
   */
  public int readValue (String tenantId,String siteId,String meshId,String deviceId,String applicationCode, Integer multiple,Integer repeats,final SensorReadValueRequest request,final RequestSentCallback requestSentCallback,final SensorValueResponseCallback responseCallback) throws ApiException {
    ApiInvoker apiInvoker = ApiInvoker.getInstance();
    String url = Config.getCNCServerUrl();
    String resourcePath = "/tenants/{tenant_id}/sites/{site_id}/meshes/{mesh_id}/devices/{device_id}/models/sensor/messages/read_value";
    resourcePath = resourcePath.replaceAll("\\{format\\}","json");
    resourcePath = resourcePath.replaceAll("\\{" + "tenant_id" + "\\}", apiInvoker.escapeString(tenantId.toString()));
    resourcePath = resourcePath.replaceAll("\\{" + "site_id" + "\\}", apiInvoker.escapeString(siteId.toString()));
    resourcePath = resourcePath.replaceAll("\\{" + "mesh_id" + "\\}", apiInvoker.escapeString(meshId.toString()));
    resourcePath = resourcePath.replaceAll("\\{" + "device_id" + "\\}", apiInvoker.escapeString(deviceId.toString()));
    Map<String, String> queryParams = new HashMap<String, String>();
    Map<String, String> headerParams = new HashMap<String, String>();
    String accept = "{mediaType=application/vnd.csrmesh.vd07r24+json}".replaceAll("mediaType=", "").replaceAll("\\{", "").replaceAll("\\}", "");
        if(multiple != null && !"null".equals(multiple.toString()))
      queryParams.put("multiple", multiple.toString());
    if(repeats != null && !"null".equals(repeats.toString()))
      queryParams.put("repeats", repeats.toString());

 
    headerParams.put("CsrmeshApplicationCode", applicationCode);
    headerParams.put("Accept", "{mediaType=application/vnd.csrmesh.vd07r24+json}".replaceAll("mediaType=", "").replaceAll("\\{", "").replaceAll("\\}", ""));


    Boolean ackFlag = queryParams.get("ack") != null?queryParams.get("ack").equals("true"):false;
    Boolean ackParam = queryParams.get("ack") != null;

    Boolean multiFlag = multiple != null && multiple > 1;
    try {
      return apiInvoker.invokeAPI(url, resourcePath, "POST", queryParams, request, headerParams, accept, new ApiInvoker.ApiResponseCallback() {
        @Override
        public void onResponse(ApiInvoker.ApiResponse apiResponse) throws ApiException {
          ErrorResponse errorResp;
          if (apiResponse.errResponse != null) {
            errorResp = (ErrorResponse) ApiInvoker.deserialize(apiResponse.errResponse, "ErrorResponse", ErrorResponse.class);
          } else {
            errorResp = null;
          }
          if(apiResponse.status != 200 && apiResponse.status != 202) {
            if (requestSentCallback != null) {
              requestSentCallback.onRequestSent(apiResponse.status, apiResponse.requestID, errorResp);
            }
          } else if (ackParam && !ackFlag) {
            if (requestSentCallback != null) {
              requestSentCallback.onRequestSent(0, apiResponse.requestID, errorResp );
            }
          } else if(apiResponse.status == 202) {
            if (requestSentCallback != null) {
              //Default to success
              requestSentCallback.onRequestSent(0, apiResponse.requestID, errorResp);
            }
            try {
              // The ResponseLink is decoded before ResponseLinkHandler is called. If decoding
              // throws ApiException, the exception leaves onResponse after requestSentCallback has
              // already reported status 0.
              ResponseLink responseLink = (ResponseLink) ApiInvoker.deserialize(apiResponse.response, "", ResponseLink.class);
              ResponseLinkHandler.getInstance().responseWithApiClient(apiInvoker, url, accept, headerParams, multiFlag, responseLink, apiResponse.requestID, new ApiInvoker.ApiResponseCallback() {
                @Override
                public void onResponse(ApiInvoker.ApiResponse apiResponse) throws ApiException {
                  if (apiResponse.status == 200) {
                    try {
                      SensorValueResponse response = (SensorValueResponse) ApiInvoker.deserialize(apiResponse.response, "", SensorValueResponse.class);
                      if (responseCallback != null) {
                        responseCallback.onAckReceived(response, 0, apiResponse.requestID, errorResp);
                      }
                    } catch (ApiException ex) {
                      throw ex;
                    }
                  } else {
                    if (responseCallback != null) {
                      responseCallback.onAckReceived(null, apiResponse.status, apiResponse.requestID, errorResp);
                    }
                  }
                }
              });
            }catch (ApiException ex) {
              throw ex;
            }
          } else if(apiResponse.status == 200) {
            try {
              // On a direct 200 the value body is decoded here. A decoding ApiException leaves
              // this handler before responseCallback is called, so the caller gets no response
              // callback for that reply.
              SensorValueResponse response = (SensorValueResponse) ApiInvoker.deserialize(apiResponse.response, "" , SensorValueResponse.class);
              if (responseCallback != null) {
                responseCallback.onAckReceived(response, 0, apiResponse.requestID, errorResp);
              }
            } catch (ApiException ex) {
              throw ex;
            }
          }
        }
      });
    } catch (ApiException ex) {
      throw ex;
    }
    }
  /**
   * Posts a SensorSetStateRequest to set_state and reports the device's resulting state through
   * SensorStateResponseCallback. That is the same response type getState uses, so one callback
   * implementation can serve both methods.
   */
  public int setState (String tenantId,String siteId,String meshId,String deviceId,String applicationCode, Integer multiple,Integer repeats,final SensorSetStateRequest request,final RequestSentCallback requestSentCallback,final SensorStateResponseCallback responseCallback) throws ApiException {
    ApiInvoker apiInvoker = ApiInvoker.getInstance();
    String url = Config.getCNCServerUrl();
    String resourcePath = "/tenants/{tenant_id}/sites/{site_id}/meshes/{mesh_id}/devices/{device_id}/models/sensor/messages/set_state";
    resourcePath = resourcePath.replaceAll("\\{format\\}","json");
    resourcePath = resourcePath.replaceAll("\\{" + "tenant_id" + "\\}", apiInvoker.escapeString(tenantId.toString()));
    resourcePath = resourcePath.replaceAll("\\{" + "site_id" + "\\}", apiInvoker.escapeString(siteId.toString()));
    resourcePath = resourcePath.replaceAll("\\{" + "mesh_id" + "\\}", apiInvoker.escapeString(meshId.toString()));
    resourcePath = resourcePath.replaceAll("\\{" + "device_id" + "\\}", apiInvoker.escapeString(deviceId.toString()));
    Map<String, String> queryParams = new HashMap<String, String>();
    Map<String, String> headerParams = new HashMap<String, String>();
    String accept = "{mediaType=application/vnd.csrmesh.vd07r24+json}".replaceAll("mediaType=", "").replaceAll("\\{", "").replaceAll("\\}", "");
        if(multiple != null && !"null".equals(multiple.toString()))
      queryParams.put("multiple", multiple.toString());
    if(repeats != null && !"null".equals(repeats.toString()))
      queryParams.put("repeats", repeats.toString());

 
    headerParams.put("CsrmeshApplicationCode", applicationCode);
    headerParams.put("Accept", "{mediaType=application/vnd.csrmesh.vd07r24+json}".replaceAll("mediaType=", "").replaceAll("\\{", "").replaceAll("\\}", ""));


    Boolean ackFlag = queryParams.get("ack") != null?queryParams.get("ack").equals("true"):false;
    Boolean ackParam = queryParams.get("ack") != null;

    Boolean multiFlag = multiple != null && multiple > 1;
    try {
      return apiInvoker.invokeAPI(url, resourcePath, "POST", queryParams, request, headerParams, accept, new ApiInvoker.ApiResponseCallback() {
        @Override
        public void onResponse(ApiInvoker.ApiResponse apiResponse) throws ApiException {
          ErrorResponse errorResp;
          if (apiResponse.errResponse != null) {
            errorResp = (ErrorResponse) ApiInvoker.deserialize(apiResponse.errResponse, "ErrorResponse", ErrorResponse.class);
          } else {
            errorResp = null;
          }
          if(apiResponse.status != 200 && apiResponse.status != 202) {
            if (requestSentCallback != null) {
              requestSentCallback.onRequestSent(apiResponse.status, apiResponse.requestID, errorResp);
            }
          } else if (ackParam && !ackFlag) {
            if (requestSentCallback != null) {
              requestSentCallback.onRequestSent(0, apiResponse.requestID, errorResp );
            }
          } else if(apiResponse.status == 202) {
            if (requestSentCallback != null) {
              //Default to success
              requestSentCallback.onRequestSent(0, apiResponse.requestID, errorResp);
            }
            try {
              ResponseLink responseLink = (ResponseLink) ApiInvoker.deserialize(apiResponse.response, "", ResponseLink.class);
              // The header map passed on here is the one built above. The follow-up therefore
              // receives the same CsrmeshApplicationCode and Accept entries as the first request.
              ResponseLinkHandler.getInstance().responseWithApiClient(apiInvoker, url, accept, headerParams, multiFlag, responseLink, apiResponse.requestID, new ApiInvoker.ApiResponseCallback() {
                @Override
                public void onResponse(ApiInvoker.ApiResponse apiResponse) throws ApiException {
                  if (apiResponse.status == 200) {
                    try {
                      SensorStateResponse response = (SensorStateResponse) ApiInvoker.deserialize(apiResponse.response, "", SensorStateResponse.class);
                      if (responseCallback != null) {
                        responseCallback.onAckReceived(response, 0, apiResponse.requestID, errorResp);
                      }
                    } catch (ApiException ex) {
                      throw ex;
                    }
                  } else {
                    if (responseCallback != null) {
                      responseCallback.onAckReceived(null, apiResponse.status, apiResponse.requestID, errorResp);
                    }
                  }
                }
              });
            }catch (ApiException ex) {
              throw ex;
            }
          } else if(apiResponse.status == 200) {
            try {
              SensorStateResponse response = (SensorStateResponse) ApiInvoker.deserialize(apiResponse.response, "" , SensorStateResponse.class);
              if (responseCallback != null) {
                responseCallback.onAckReceived(response, 0, apiResponse.requestID, errorResp);
              }
            } catch (ApiException ex) {
              throw ex;
            }
          }
        }
      });
    } catch (ApiException ex) {
      throw ex;
    }
    }
  /**
   * Posts to write_value, and unlike the other methods it also takes ack. ack decides whether the
   * reply is processed at all after a successful send.
   */
  public int writeValue (String tenantId,String siteId,String meshId,String deviceId,String applicationCode, Integer multiple,Integer repeats,Boolean ack,final SensorWriteValueRequest request,final RequestSentCallback requestSentCallback,final SensorValueResponseCallback responseCallback) throws ApiException {
    ApiInvoker apiInvoker = ApiInvoker.getInstance();
    String url = Config.getCNCServerUrl();
    String resourcePath = "/tenants/{tenant_id}/sites/{site_id}/meshes/{mesh_id}/devices/{device_id}/models/sensor/messages/write_value";
    resourcePath = resourcePath.replaceAll("\\{format\\}","json");
    resourcePath = resourcePath.replaceAll("\\{" + "tenant_id" + "\\}", apiInvoker.escapeString(tenantId.toString()));
    resourcePath = resourcePath.replaceAll("\\{" + "site_id" + "\\}", apiInvoker.escapeString(siteId.toString()));
    resourcePath = resourcePath.replaceAll("\\{" + "mesh_id" + "\\}", apiInvoker.escapeString(meshId.toString()));
    resourcePath = resourcePath.replaceAll("\\{" + "device_id" + "\\}", apiInvoker.escapeString(deviceId.toString()));
    Map<String, String> queryParams = new HashMap<String, String>();
    Map<String, String> headerParams = new HashMap<String, String>();
    String accept = "{mediaType=application/vnd.csrmesh.vd07r24+json}".replaceAll("mediaType=", "").replaceAll("\\{", "").replaceAll("\\}", "");
        if(multiple != null && !"null".equals(multiple.toString()))
      queryParams.put("multiple", multiple.toString());
    if(repeats != null && !"null".equals(repeats.toString()))
      queryParams.put("repeats", repeats.toString());

    // Boolean.toString sends ack as "true" or "false". A null ack leaves the key out, which makes
    // both flags below false.
    if(ack != null && !"null".equals(ack.toString()))
      queryParams.put("ack", ack.toString());


    headerParams.put("CsrmeshApplicationCode", applicationCode);
    headerParams.put("Accept", "{mediaType=application/vnd.csrmesh.vd07r24+json}".replaceAll("mediaType=", "").replaceAll("\\{", "").replaceAll("\\}", ""));


    // These flags come from the query map rather than from ack directly. For example, ack false
    // puts "false" in the map, giving ackParam true and ackFlag false; ack true gives both true;
    // ack null gives both false.
    Boolean ackFlag = queryParams.get("ack") != null?queryParams.get("ack").equals("true"):false;
    Boolean ackParam = queryParams.get("ack") != null;

    Boolean multiFlag = multiple != null && multiple > 1;
    try {
      return apiInvoker.invokeAPI(url, resourcePath, "POST", queryParams, request, headerParams, accept, new ApiInvoker.ApiResponseCallback() {
        @Override
        public void onResponse(ApiInvoker.ApiResponse apiResponse) throws ApiException {
          ErrorResponse errorResp;
          if (apiResponse.errResponse != null) {
            errorResp = (ErrorResponse) ApiInvoker.deserialize(apiResponse.errResponse, "ErrorResponse", ErrorResponse.class);
          } else {
            errorResp = null;
          }
          // This error branch is checked before the ack branch, so a failing status is still
          // reported with its code even when ack is false.
          if(apiResponse.status != 200 && apiResponse.status != 202) {
            if (requestSentCallback != null) {
              requestSentCallback.onRequestSent(apiResponse.status, apiResponse.requestID, errorResp);
            }
          } else if (ackParam && !ackFlag) {
            if (requestSentCallback != null) {
              requestSentCallback.onRequestSent(0, apiResponse.requestID, errorResp );
            }
          } else if(apiResponse.status == 202) {
            if (requestSentCallback != null) {
              //Default to success
              requestSentCallback.onRequestSent(0, apiResponse.requestID, errorResp);
            }
            try {
              ResponseLink responseLink = (ResponseLink) ApiInvoker.deserialize(apiResponse.response, "", ResponseLink.class);
              ResponseLinkHandler.getInstance().responseWithApiClient(apiInvoker, url, accept, headerParams, multiFlag, responseLink, apiResponse.requestID, new ApiInvoker.ApiResponseCallback() {
                @Override
                public void onResponse(ApiInvoker.ApiResponse apiResponse) throws ApiException {
                  if (apiResponse.status == 200) {
                    try {
                      SensorValueResponse response = (SensorValueResponse) ApiInvoker.deserialize(apiResponse.response, "", SensorValueResponse.class);
                      if (responseCallback != null) {
                        responseCallback.onAckReceived(response, 0, apiResponse.requestID, errorResp);
                      }
                    } catch (ApiException ex) {
                      throw ex;
                    }
                  } else {
                    if (responseCallback != null) {
                      responseCallback.onAckReceived(null, apiResponse.status, apiResponse.requestID, errorResp);
                    }
                  }
                }
              });
            }catch (ApiException ex) {
              throw ex;
            }
          } else if(apiResponse.status == 200) {
            try {
              // The decoded SensorValueResponse goes to responseCallback with status 0.
              // requestSentCallback is not called on this path.
              SensorValueResponse response = (SensorValueResponse) ApiInvoker.deserialize(apiResponse.response, "" , SensorValueResponse.class);
              if (responseCallback != null) {
                responseCallback.onAckReceived(response, 0, apiResponse.requestID, errorResp);
              }
            } catch (ApiException ex) {
              throw ex;
            }
          }
        }
      });
    } catch (ApiException ex) {
      throw ex;
    }
    }
  }
