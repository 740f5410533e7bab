/*
 * Posts one data message to a device's send_data path on the server from Config and reports the
 * outcome through a request-sent callback and a data-received callback. The ack argument is put
 * into the query and then read back from it to choose how the reply is handled. With ack false,
 * any 200 or 202 reply counts as sent only. With ack true or null, a 200 reply carries a
 * DataReceivedResponse, and a 202 reply carries a link that ResponseLinkHandler follows to fetch
 * one. Other statuses are reported to the request-sent callback unchanged.
 */
package com.calterex.internal.mesh.client.api;

import com.calterex.internal.mesh.client.api.common.Config;
import com.calterex.internal.mesh.client.api.model.DataReceivedResponse;
import com.calterex.internal.mesh.client.api.model.DataReceivedResponseCallback;
import com.calterex.internal.mesh.client.api.model.DataSendRequest;
import com.calterex.internal.mesh.client.api.model.ErrorResponse;
import com.calterex.internal.mesh.client.api.model.RequestSentCallback;
import com.calterex.internal.mesh.client.api.model.ResponseLink;
import com.calterex.internal.mesh.client.impl.ApiInvoker;
import com.calterex.internal.mesh.client.impl.ResponseLinkHandler;

import java.util.HashMap;
import java.util.Map;

@SuppressWarnings("WeakerAccess")
public class DataModelApi {

    /**
     * Posts a data message and returns the request id from invokeAPI. It is the only call here that
     * takes ack, which controls whether a reply is waited for.
     */
    public int sendData(final String tenant_id, final String site_id, final String mesh_id, final String device_id, final String CsrmeshApplicationCode, final Integer multiple, final Integer repeats, final Boolean ack, DataSendRequest body, final RequestSentCallback requestSentCallback, final DataReceivedResponseCallback callBackFunction)
        throws ApiException {

        // Replaced by the id from invokeAPI, which is what sendData returns.
        int requestId=-1;
        // Handed unchanged to invokeAPI as the POST body.
        Object postBody = body;

        ApiInvoker apiInvoker = ApiInvoker.getInstance();

        // create path and map variables
        String cncServerUrl = Config.getCNCServerUrl();
        String basePath = "/tenants/{tenant_id}/sites/{site_id}/meshes/{mesh_id}/devices/{device_id}/models/data/messages/send_data";
        // Ids are escaped before substitution; a null id throws NullPointerException at toString
        // before any request.
        String path = basePath
            .replaceAll("\\{format\\}","json")
            .replaceAll("\\{" + "tenant_id" + "\\}", apiInvoker.escapeString(tenant_id.toString()))
            .replaceAll("\\{" + "site_id" + "\\}", apiInvoker.escapeString(site_id.toString()))
            .replaceAll("\\{" + "mesh_id" + "\\}", apiInvoker.escapeString(mesh_id.toString()))
            .replaceAll("\\{" + "device_id" + "\\}", apiInvoker.escapeString(device_id.toString()));


        // query and header params
        Map<String, String> queryParams = new HashMap<String, String>();
        Map<String, String> headerParams = new HashMap<String, String>();

        // Each optional argument is added only when non-null, since String.valueOf(null) is
        // "null"; ack = false adds ack=false, while ack = null adds nothing.
        if (!"null".equals(String.valueOf(multiple)))
            queryParams.put("multiple", multiple.toString());
        if (!"null".equals(String.valueOf(repeats)))
            queryParams.put("repeats", repeats.toString());
        if (!"null".equals(String.valueOf(ack)))
            queryParams.put("ack", ack.toString());

        headerParams.put("CsrmeshApplicationCode", CsrmeshApplicationCode);


        try {
            headerParams.put("Accept",  "{mediaType=application/vnd.csrmesh.vd07r24+json}".replaceAll("mediaType=", "").replaceAll("\\{", "").replaceAll("\\}", ""));

            // Same derived value as the Accept header, application/vnd.csrmesh.vd07r24+json; it is
            // given to invokeAPI as the content type and also to the link follow-up.
            String acceptHeader = "{mediaType=application/vnd.csrmesh.vd07r24+json}".replaceAll("mediaType=", "").replaceAll("\\{", "").replaceAll("\\}", "");
            // Traced: ack = true gives ackSet true and ackIsTrue true; ack = false gives true and
            // false; ack = null gives false and false, because the key is then absent.
            boolean acknowledge = (queryParams.get("ack") != null && queryParams.get("ack").equals("true"));
            boolean ackCalled = (queryParams.get("ack") != null);
            final boolean ackIsTrue = acknowledge;
            final boolean ackSet = ackCalled;
            // multiple = 4 gives true, and null or 1 gives false; the flag is passed to
            // ResponseLinkHandler.
            final Boolean multipleAboveOne = multiple != null && multiple > 1;

            requestId =  apiInvoker.invokeAPI(cncServerUrl, path, "POST", queryParams, postBody, headerParams, acceptHeader, new ApiInvoker.ApiResponseCallback() {
                @Override
                public void onResponse (ApiInvoker.ApiResponse respResult) throws ApiException {
                    ErrorResponse errResObj=null;
                    // Parsed before the status check so every callback below gets the same
                    // ErrorResponse or null.
                    if (respResult.errResponse != null) {
                        //deserialize the error string and put it in the ErrorResponse object
                        errResObj = (ErrorResponse) ApiInvoker.deserialize(respResult.errResponse, "ErrorResponse", ErrorResponse.class);
                    }
                    if ((respResult.status == 200  || respResult.status == 202)) {
                        // With ack = false, a 200 or 202 is reported only as sent with status 0;
                        // the body is not parsed and callBackFunction is not called.
                        if(ackSet && !ackIsTrue) {
                            if(requestSentCallback!=null)
                                requestSentCallback.onRequestSent(0, respResult.requestID, errResObj);

                        }
                        else if (respResult.status == 202) {
                            // With ack true or null and a 202, sent is reported first, then the
                            // ResponseLink is followed for the reply data.
                            if(requestSentCallback!=null)
                                requestSentCallback.onRequestSent(0, respResult.requestID, errResObj);
                            try{

                                ResponseLink result = (ResponseLink) ApiInvoker.deserialize(respResult.response,"", ResponseLink.class);
                                // A final copy is needed because errResObj is reassigned, so the
                                // inner anonymous class could not capture it otherwise.
                                final ErrorResponse errResObjFinal=errResObj;
                                ResponseLinkHandler.getInstance().responseWithApiClient(apiInvoker, cncServerUrl, acceptHeader, headerParams, multipleAboveOne, result, respResult.requestID, new ApiInvoker.ApiResponseCallback() {
                                    @Override
                                    public void onResponse(ApiInvoker.ApiResponse ackResponseResult) throws ApiException {
                                        // A 200 follow-up is parsed as DataReceivedResponse; any
                                        // other status, for example 500, gives onAckReceived(null,
                                        // 500, id, error).
                                        if (ackResponseResult.status == 200){
                                            try {
                                                DataReceivedResponse result = (DataReceivedResponse) ApiInvoker.deserialize(ackResponseResult.response,"", DataReceivedResponse.class);
                                                if(callBackFunction!=null)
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
                        else if (respResult.status == 200) {
                            try {
                                // A direct 200 already holds the received data, so no link is
                                // followed.
                                DataReceivedResponse result = (DataReceivedResponse) ApiInvoker.deserialize(respResult.response,"", DataReceivedResponse.class);
                                if(callBackFunction!=null)
                                    callBackFunction.onAckReceived(result, 0, respResult.requestID, errResObj);

                            } catch (ApiException ex) {
                                throw ex;
                            }

                        }
                    }
                    else {
                        // Any status other than 200 and 202 is passed on unchanged, whatever ack
                        // was.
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
