package com.calterex.ixteno;

import android.os.Bundle;
import android.os.Message;

import com.calterex.internal.mesh.client.api.ApiException;
import com.calterex.internal.mesh.client.api.model.DataReceivedResponse;
import com.calterex.internal.mesh.client.api.model.DataReceivedResponseCallback;
import com.calterex.internal.mesh.client.api.model.DataSendRequest;
import com.calterex.internal.mesh.client.api.model.ErrorResponse;
import com.calterex.internal.mesh.client.api.model.RequestSentCallback;
import com.calterex.internal.mesh_le.DataStreamCommands;

import java.util.ArrayList;
import java.util.List;

/**
 * A Data Model can be used to send packets of data to devices.
 *
 */
public class DataModelApi {

    /**
     * The number of this model.
     */
    public static int MODEL_NUMBER = DataStreamCommands.modelNumber;
    private static final com.calterex.internal.mesh.client.api.DataModelApi dataCloudApi = new com.calterex.internal.mesh.client.api.DataModelApi();

    /**
     * Sends data to a device.
     *
     * <p> With the Cloud bearer an acknowledgement is sent with msg.what = 212 to the handler set by the {@link
     * com.calterex.ixteno.MeshService MeshService} class - in this case, your own application. The handler
     * can extract this response using the {@link android.os.Message#getData Message.getData} method:</p>
     *
     * <p><pre>
     * public void handleMessage(Message msg) {
     * Bundle data = msg.getData();
     * ...
     * }
     *
     * <p> The bundle holds DEVICEID, MESHREQUESTID and DATA (the data that was sent).
     * @param deviceId Device ID to which the data is being sent.
     * @param data User data to send to the target device.
     * @param acknowledge If true, then an ACK is requested from the addressed device.
     * @return The request id of this request.
     *
     * @throws CloudApiException if an error is returned when calling this method; an invalid Cloud API setting throws IllegalArgumentException.
     */
    public static int sendData(int deviceId, byte[] data, boolean acknowledge) {
        switch (MeshService.getInstance().getActiveBearer()) {
            case CLOUD:
                MeshService.getInstance().validateRestParams();
                DataSendRequest dataRequest = new DataSendRequest();
                List<Integer> dataArray = new ArrayList<>();
                for (int i = 0; i < data.length; i++) {
                    // Bytes are widened to unsigned values from 0 to 255, so (byte)-1 is sent as
                    // 255.
                    dataArray.add(data[i] & 0xFF);
                }
                dataRequest.setDataOctets(dataArray);
                try {
                    // This call passes the tenant id as it is, not converted to a string as the
                    // other calls do.
                    return DataModelApi.dataCloudApi.sendData(MeshService.getInstance().getTenantId(),
                            String.valueOf(MeshService.getInstance().getSiteId()),
                            String.valueOf(MeshService.getInstance().getMeshId()),
                            String.format("%d", deviceId),
                            MeshService.getInstance().getApplicationCode(), 1, 1, acknowledge, dataRequest,
                            new RequestSentCallback() {
                                @Override
                                public void onRequestSent(int status, int requestId, ErrorResponse error) {
                                }
                            },
                            new DataReceivedResponseCallback() {
                                @Override
                                public void onAckReceived(DataReceivedResponse response, int status, int requestId, ErrorResponse error) {
                                    if (response != null) {
                                        Message m = MeshService.getInstance().getHandler().obtainMessage(MeshConstants.MESSAGE_DATA_SENT);
                                        Bundle deviceInfo = new Bundle();
                                        // DEVICEID is the id this method was called with, not a
                                        // value read from the response.
                                        deviceInfo.putInt("DEVICEID", deviceId);
                                        deviceInfo.putInt("MESHREQUESTID", requestId);
                                        // DATA is the array the caller passed in, so changes made
                                        // to it after this call appear in the message.
                                        deviceInfo.putByteArray("DATA", (data));
                                        m.setData(deviceInfo);
                                        m.sendToTarget();
                                    } else {
                                        MeshService.getInstance().postNoResponse(requestId, MeshConstants.MESSAGE_DATA_SENT, error);
                                    }
                                }
                            });
                } catch (ApiException e) {
                    // The checked ApiException is rethrown as CloudApiException with only its
                    // message.
                    throw new CloudApiException(e.getMessage());
                }
            case BLUETOOTH:
                // With the Bluetooth bearer, the acknowledge flag is passed through to the data
                // stream command.
                return DataStreamCommands.sendData(deviceId, data, acknowledge);
            default:
                throw new IllegalStateException("No bearer selected.");
        }
    }

}
