package com.calterex.ixteno;

import android.os.Bundle;
import android.os.Message;

import com.calterex.internal.mesh.client.api.ApiException;
import com.calterex.internal.mesh.client.api.model.ErrorResponse;
import com.calterex.internal.mesh.client.api.model.PingRequestRequest;
import com.calterex.internal.mesh.client.api.model.PingResponse;
import com.calterex.internal.mesh.client.api.model.PingResponseResponse;
import com.calterex.internal.mesh.client.api.model.PingResponseResponseCallback;
import com.calterex.internal.mesh.client.api.model.RequestSentCallback;
import com.calterex.internal.mesh_le.DataApi;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * {@link PingModelApi} class, providing access to Ping Model instance of the
 * connected device.
 */
public class PingModelApi {

    /**
     * Ping Model number.
     */
    public static int MODEL_NUMBER = 12;

    /**
     * Handler for cloud commands.
     */
    private static final com.calterex.internal.mesh.client.api.PingModelApi cloudPingApi = new com.calterex
            .internal.mesh.client.api.PingModelApi();

    /**
     * The method transmits a bearer independent Ping Request message to a
     * single addressed remote node.
     * <p/>
     * For the cloud bearer, a received Ping Response is forwarded to the
     * service handler.
     *
     * @param deviceId        destination device ID.
     * @param arbitraryData   sequence of bytes to be passed between the Ping
     *                        client model and the addressed Ping server model.
     * @param rspTtl          the response TTL; sent in the cloud request and
     *                        passed on to the Bluetooth bearer.
     * @return the Mesh request ID.
     */
    public static int request(int deviceId, byte[] arbitraryData, byte rspTtl) {
        // Stays 0 unless the cloud call returns an ID; only the cloud branch uses it, the
        // Bluetooth branch returns its own ID directly.
        int meshRequestId = 0;
        switch (MeshService.getInstance().getActiveBearer()) {
            case CLOUD:
                MeshService.getInstance().validateRestParams();
                PingRequestRequest message = new PingRequestRequest();
                List<Integer> appDataL = new ArrayList<Integer>();
                // Each byte is sign-extended, so 0xFF is sent as -1; toByteArray turns it back
                // into the same byte on the way in.
                for (byte b : arbitraryData) {
                    appDataL.add((int) b);
                }
                message.setArbitraryData(appDataL);
                // The response TTL byte is widened to an int for the cloud bearer; a value
                // above 127 arrives as a negative int.
                message.setRspTTl((int) rspTtl);
                try {
                    // The tenant, site and mesh IDs and the device ID are sent as decimal strings;
                    // validateRestParams runs first so these are checked before any request is
                    // built.
                    meshRequestId = cloudPingApi.request(String.valueOf(MeshService.getInstance().getTenantId
                            ()),
                            String.valueOf(MeshService.getInstance().getSiteId()), String.valueOf(MeshService
                                    .getInstance().getMeshId()), String.format("%d", deviceId),
                            MeshService.getInstance().getApplicationCode(), 1, 1, message, new
                                    RequestSentCallback() {
                                // Nothing is done when the request is sent; the result reaches
                                // callers only through the response callback.
                                @Override
                                public void onRequestSent(
                                        int status,
                                        final int meshRequestId,
                                        ErrorResponse error) {
                                }
                            }, new PingResponseResponseCallback() {

                                @Override
                                public void onAckReceived(
                                        PingResponseResponse response,
                                        final int status,
                                        final int meshRequestId,
                                        final ErrorResponse error) {
                                    if (response != null) {
                                        // Message code 210 carries the ping response; the handler
                                        // tells this result apart from the other model results by
                                        // this code.
                                        Message msg = MeshService.getInstance().getHandler()
                                                .obtainMessage(MeshConstants.MESSAGE_PING_RESPONSE);
                                        Bundle args = new Bundle();
                                        // Only the first entry of the response list is read; an
                                        // empty list throws here, and any further entries are
                                        // dropped.
                                        args.putInt("DEVICEID", response.getResponse()
                                                .get(0).getDeviceId());
                                        args.putInt("MESHREQUESTID", meshRequestId);
                                        args.putInt("PINGTTL", response.getResponse()
                                                .get(0).getTTLAtRx());
                                        args.putInt("PINGRSSI", response.getResponse()
                                                .get(0).getRSSIAtRx());
                                        // The returned data is narrowed back to bytes so the
                                        // handler gets a byte array like the one passed to
                                        // request.
                                        args.putByteArray("PINGAB", toByteArray(response
                                                .getResponse().get(0).getArbitraryData()));
                                        msg.setData(args);
                                        msg.sendToTarget();
                                    } else {
                                        MeshService.getInstance().postNoResponse(meshRequestId, MeshConstants.MESSAGE_PING_RESPONSE, error);
                                    }
                                }
                            });
                } catch (ApiException e) {
                    // The checked ApiException is rethrown as CloudApiException with only its
                    // message kept.
                    throw new CloudApiException(e.getMessage());
                }
                return meshRequestId;
            case BLUETOOTH:
                // The Bluetooth bearer sends the raw bytes and passes the response TTL on
                // unchanged.
                return DataApi.sendPing(deviceId, arbitraryData, rspTtl);
            default:
                // Reached when no bearer is active; no request is sent.
                throw new IllegalStateException("No bearer selected.");
        }
    }

    /**
     * Keeps only the low 8 bits of each value, so 255 and -1 both become the byte 0xFF and 256
     * becomes 0. A null element throws.
     */
    private static byte[] toByteArray(List<Integer> list) {
        byte[] ret = new byte[list.size()];
        int i = 0;
        for (Integer e : list) ret[i++] = e.byteValue();
        return ret;
    }
}
