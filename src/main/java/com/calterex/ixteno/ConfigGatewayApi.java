package com.calterex.ixteno;

import android.os.Bundle;
import android.os.Message;

import com.calterex.internal.mesh.client.api.ApiException;
import com.calterex.internal.mesh.client.api.MeshConfigGatewayApi;
import com.calterex.internal.mesh.client.api.model.ErrorResponse;
import com.calterex.internal.mesh.client.api.model.GetGatewayProfileResponse;
import com.calterex.internal.mesh.client.api.model.GetGatewayProfileResponseCallback;
import com.calterex.internal.mesh.client.api.model.RequestCompleteCallback;

/**
 * This API performs a variety of tasks that affect or retrieve configuration related information about the MT.
 *
 */
public class ConfigGatewayApi {

    /**
     * One shared client instance serves every gateway call in this class; it is created once when
     * the class loads.
     */
    private static final MeshConfigGatewayApi gatewayApi = new MeshConfigGatewayApi();

    /**
     * New device broadcast.
     *
     * NOTE : Method is not implemented; it only validates the Cloud API settings.
     *
     * @param networkId The network ID.
     * @return Always 0.
     *
     * @throws IllegalArgumentException if a Cloud API setting is not valid.
     */
    public static int newDeviceBroadcast(String networkId) throws CloudApiException {
        // Only the Cloud API settings are checked, so this can throw IllegalArgumentException even though
        // no request is sent.
        MeshService.getInstance().validateRestParams();
        return 0;
    }

    /**
     * Status of a new device broadcast request.
     *
     * NOTE : Method is not implemented; it only validates the Cloud API settings.
     *
     * @param broadcastId The broadcast message id returned by {@link #newDeviceBroadcast(String)
     * newDeviceBroadcast} Api.
     *
     * @return Always 0.
     *
     * @throws IllegalArgumentException if a Cloud API setting is not valid.
     */
    public static int statusNewDeviceBroadcast(String broadcastId) throws CloudApiException {
        // Only the Cloud API settings are checked, so this can throw IllegalArgumentException even though
        // no request is sent.
        MeshService.getInstance().validateRestParams();
        return 0;
    }

    /**
     * Gets the gateway profile for the given application code.
     *
     * <p> On success a message with msg.what = 512 is sent to the handler set by the
     * {@link com.calterex.ixteno.MeshService MeshService} class - in this case, your own application.
     * The handler can extract the response using the {@link android.os.Message#getData Message.getData} method:</p>
     *
     * <p><pre>
     * public void handleMessage(Message msg) {
     *     Bundle data = msg.getData();
     *     ...
     * }
     *
     * GWUUID : The UUID that represents the gateway.
     * <p> GWBPATH : The Base Path of the gateway.
     *
     * </pre></p>
     *
     * <p> On failure a message with msg.what = 228 is sent, holding MESHREQUESTID, EXPECTEDMESSAGE (512)
     * and ERRORCODE ({@link Constants#UNKNOWN_ERROR UNKNOWN_ERROR} when no error response was received).</p>
     *
     * @return The value returned by the cloud gateway API for this request.
     * @throws CloudApiException if an error is returned when calling the Cloud API.
     */
    public static int gatewayProfile()  {
        try {
                // The value returned here is passed straight to the caller; the profile itself
                // arrives later through the callback below.
                return  gatewayApi.gatewayProfile(MeshService.getInstance().getApplicationCode(), new GetGatewayProfileResponseCallback() {

                    @Override
                    public void onAckReceived(GetGatewayProfileResponse response, int status, int requestId, ErrorResponse error) {
                        // A non-null response is treated as success whatever the status argument
                        // holds.
                        if(response!=null){
                            Bundle data = new Bundle();
                            data.putString("GWUUID", response.getGwUuid());
                            data.putString("GWBPATH", response.getGwCgiBasepath());
                            // Message 512 carries only GWUUID and GWBPATH; it has no
                            // MESHREQUESTID, so the handler cannot match it to a request id.
                            Message m = MeshService.getInstance().getHandler().obtainMessage(MeshConstants.MESSAGE_GATEWAY_PROFILE);
                            m.setData(data);
                            m.sendToTarget();
                        }else{
                            Bundle data = new Bundle();
                            // The failure message echoes the request id and the expected success
                            // code 512, so one handler can tell which request failed.
                            data.putInt("MESHREQUESTID", requestId);
                            data.putInt("EXPECTEDMESSAGE", MeshConstants.MESSAGE_GATEWAY_PROFILE);
                            if(error!=null){
                                // When an error object is present but has no status code,
                                // ERRORCODE is left out of the bundle entirely.
                                if(error.getStatusCode()!=null){
                                    data.putInt("ERRORCODE", error.getStatusCode());
                                }
                            }else{
                                // UNKNOWN_ERROR is used only when no error object is supplied at
                                // all.
                                data.putInt("ERRORCODE", Constants.UNKNOWN_ERROR);
                            }
                            Message m = MeshService.getInstance().getHandler().obtainMessage(MeshConstants.MESSAGE_ERROR);
                            m.setData(data);
                            m.sendToTarget();
                        }
                    }
                });

        } catch (ApiException e) {
            // The checked ApiException is rethrown as CloudApiException with only its message; the
            // cause is not attached.
            throw new CloudApiException(e.getMessage());
        }
    }
    
    /**
     * Removes this network from the gateway.
     *
     * <p> On success a message with msg.what = 513 is sent to the handler set by the
     * {@link com.calterex.ixteno.MeshService MeshService} class - in this case, your own application;
     * on failure a message with msg.what = 228 holding ERRORCODE is sent. The handler can extract
     * the response using the {@link android.os.Message#getData Message.getData} method:</p>
     *
     * <p><pre>
     * public void handleMessage(Message msg) {
     *     Bundle data = msg.getData();
     *     ...
     * }
     *
     * Bundle key and contained responses:</p>
     *
     * <p>MESHREQUESTID : The value of the MESHREQUESTID field that was sent with this request.
     * <p>GWSTATUS : The status reported by the gateway (success only).
     *
     * @return The value returned by the cloud gateway API for this request.
     *
     * @throws CloudApiException if an error is returned when calling the Cloud API.
     */
    public static int removeNetwork(){
        try {
            // The network is identified by the application code together with the mesh id held by
            // MeshService.
            return gatewayApi.removeNetwork(MeshService.getInstance().getApplicationCode(), MeshService.getInstance().getMeshId(), new RequestCompleteCallback() {
                
                @Override
                public void onRequestCompleted(int status, int requestId, ErrorResponse error) {
                    Bundle data = new Bundle();
                    Message m;
                    // MESHREQUESTID is put in before the branch, so both the 513 and the 228
                    // messages carry it.
                    data.putInt("MESHREQUESTID", requestId);
                    if(error==null){
                        // On success, the status reported by the callback is published as
                        // GWSTATUS.
                        data.putInt("GWSTATUS",status);
                        m = Message.obtain(MeshService.getInstance().getHandler(), MeshConstants.MESSAGE_GATEWAY_REMOVE_NETWORK);
                    }else{
                        m = Message.obtain(MeshService.getInstance().getHandler(), MeshConstants.MESSAGE_ERROR);
                        // On failure, ERRORCODE is taken from the error object, or UNKNOWN_ERROR
                        // when it has no status code.
                        data.putInt("ERRORCODE", error.getStatusCode() != null ? error.getStatusCode() : Constants.UNKNOWN_ERROR);
                    }
                    m.setData(data);
                    m.sendToTarget();
                }
            });
        } catch (ApiException e) {
            // The checked ApiException is rethrown as CloudApiException with only its message.
            throw new CloudApiException(e.getMessage());
        }
    }
}
