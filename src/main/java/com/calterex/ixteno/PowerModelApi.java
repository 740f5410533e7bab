/*
 * Routes power requests for one mesh device to whichever bearer MeshService reports as active when
 * the call is made. On Bluetooth each method returns at once with the request ID from
 * PowerModelApi2. On the cloud bearer it builds a REST call addressed by the tenant, site and mesh
 * IDs held by the MeshService singleton, plus the device ID. Cloud replies arrive through a
 * callback that copies the first reported state into a Bundle and posts it to the service handler
 * as MESSAGE_POWER_STATE, or asks the service to post a no-response notice when the reply is null.
 * Each cloud path calls validateRestParams before building its request, and client ApiExceptions
 * surface as the unchecked CloudApiException, which carries only the message.
 */
package com.calterex.ixteno;

import android.os.Bundle;
import android.os.Message;

import com.calterex.internal.mesh.client.api.ApiException;
import com.calterex.internal.mesh.client.api.model.ErrorResponse;
import com.calterex.internal.mesh.client.api.model.PowerSetStateRequest;
import com.calterex.internal.mesh.client.api.model.PowerStateResponse;
import com.calterex.internal.mesh.client.api.model.PowerStateResponseCallback;
import com.calterex.internal.mesh.client.api.model.RequestSentCallback;
import com.calterex.internal.mesh_le.PowerModelApi2;

/**
 * {@link PowerModelApi} class, providing access to Power Model instance of the
 * connected device.
 */
public final class PowerModelApi {

    /**
     * Power Model number.
     */
    public static int MODEL_NUMBER = 19;

    /**
     * Handler for cloud commands.
     */
    private static final com.calterex.internal.mesh.client.api.PowerModelApi cloudPowerApi = new com.calterex
            .internal.mesh.client.api.PowerModelApi();

    /**
     * Sends a request that the device's power state be determined.
     * <p/>
     * For the cloud bearer, the received power state is forwarded to the
     * service handler.
     *
     * @param deviceId the id of the device to query.
     * @return the Mesh request ID.
     */
    public static int getState(int deviceId) {
        // Holds the ID returned by the cloud client; the Bluetooth branch returns its own ID
        // directly and never touches this variable.
        int meshRequestId = 0;
        // The bearer is read once per call, so changing the bearer affects only requests sent
        // after the change.
        switch (MeshService.getInstance().getActiveBearer()) {
            case BLUETOOTH:
                // The Bluetooth path needs no REST parameters and passes back the ID from
                // queryPowerState unchanged.
                return PowerModelApi2.queryPowerState(deviceId);
            case CLOUD:
                // Runs before the client is called, so any exception it throws leaves no cloud
                // request sent.
                MeshService.getInstance().validateRestParams();
                // This branch uses a new client instance declared here, which hides the shared
                // static field for the rest of this case.
                com.calterex.internal.mesh.client.api.PowerModelApi cloudPowerApi = new com.calterex.internal
                        .mesh.client.api.PowerModelApi();
                try {
                    // Tenant, site and mesh IDs go through String.valueOf and the device ID
                    // through the %d format, so every address part is sent as decimal text, for
                    // example deviceId 32769 becomes "32769".
                    meshRequestId = cloudPowerApi.getState(String.valueOf(MeshService.getInstance
                            ().getTenantId()), String.valueOf(MeshService.getInstance().getSiteId
                            ()), String.valueOf(MeshService.getInstance().getMeshId()), String
                            .format(
                                    "%d", deviceId), MeshService.getInstance()
                            .getApplicationCode(), 1, 1, new RequestSentCallback() {
                                // The sent notification is left empty, so results reach the app
                                // only through the acknowledgement callback below.
                                @Override
                                public void onRequestSent(int status,
                                                          final int meshRequestId,
                                                          ErrorResponse error) {
                                }
                            }, new PowerStateResponseCallback() {
                                // The callback receives its own meshRequestId, and that value, not
                                // the one this method returns, is what goes into the Bundle.
                                @Override
                                public void onAckReceived(PowerStateResponse response,
                                                          final int status, final int
                                                                  meshRequestId, final ErrorResponse
                                                                  error) {
                                    // A null response leads to postNoResponse under the same
                                    // message code, so the handler is sent a MESSAGE_POWER_STATE
                                    // notice in both cases.
                                    if (response != null) {
                                        // obtainMessage takes a pooled Message with its what field
                                        // set to MESSAGE_POWER_STATE and its target set to this
                                        // handler, which sendToTarget relies on.
                                        Message msg = MeshService.getInstance().getHandler()
                                                .obtainMessage(MeshConstants.MESSAGE_POWER_STATE);
                                        Bundle args = new Bundle();
                                        args.putInt("MESHREQUESTID", meshRequestId);
                                        // Only the first entry of the state list is read; an empty
                                        // list throws IndexOutOfBoundsException inside the
                                        // callback.
                                        args.putInt("DEVICEID", response.getState().get(0)
                                                .getDeviceId());
                                        // The cloud model type is written out in full because this
                                        // package has its own PowerState, the enum that setState
                                        // takes.
                                        com.calterex.internal.mesh.client.api.model.PowerState state =
                                                response.getState().get(0);
                                        // The state is sent as its enum ordinal; the
                                        // handler must read POWERSTATE with the same ordering as
                                        // the cloud model's enum.
                                        byte v = (byte) (state.getState().ordinal() & 0xFF);
                                        // putInt sign-extends the byte, so ordinals 0 to 127
                                        // arrive unchanged; for example ordinal 1 is stored as 1.
                                        args.putInt("POWERSTATE", v);
                                        msg.setData(args);
                                        // Queues the message on the handler's looper, so the
                                        // handler reads it on its own thread rather than inside
                                        // this callback.
                                        msg.sendToTarget();
                                    } else {
                                        MeshService.getInstance().postNoResponse(meshRequestId, MeshConstants.MESSAGE_POWER_STATE, error);
                                    }
                                }
                            });
                } catch (ApiException e) {
                    // Only the message text is kept; the ApiException is not attached as a cause.
                    throw new CloudApiException(e.getMessage());
                }
                // The reply is delivered through the callback, not through this return value.
                return meshRequestId;
            default:
                // Any bearer other than BLUETOOTH or CLOUD ends here with an unchecked exception
                // and nothing sent.
                throw new IllegalStateException("No bearer selected.");
        }
    }

    /**
     * Sends a request that the device's power state be set.
     * <p/>
     * For the cloud bearer, the received power state is forwarded to the
     * service handler.
     *
     * @param deviceId  the id of the device.
     * @param state     the required power state.
     * @param confirmed whether to require confirmation.
     * @return the Mesh request ID.
     */
    public static int setState(int deviceId, PowerState state, boolean confirmed) {
        int meshRequestId = 0;
        switch (MeshService.getInstance().getActiveBearer()) {
            case BLUETOOTH:
                // The Bluetooth path passes this package's PowerState and the confirmed flag
                // straight through.
                return PowerModelApi2.setPowerState(deviceId, state, confirmed);
            case CLOUD:
                MeshService.getInstance().validateRestParams();
                PowerSetStateRequest message = new PowerSetStateRequest();
                // Maps by ordinal, so this package's PowerState must list its constants in the
                // same order as StateEnum; for example the constant at ordinal 1 becomes
                // StateEnum.values()[1], and an ordinal past the end of StateEnum throws
                // ArrayIndexOutOfBoundsException before anything is sent.
                message.setState(PowerSetStateRequest.StateEnum.values()[state.ordinal()]);
                try {
                    // This call uses the shared static client and passes the confirmed flag ahead
                    // of the request body.
                    meshRequestId = cloudPowerApi.setState(String.valueOf(MeshService.getInstance
                            ().getTenantId()), String.valueOf(MeshService.getInstance().getSiteId
                            ()), String.valueOf(MeshService.getInstance().getMeshId()), String
                            .format(
                                    "%d", deviceId), MeshService.getInstance()
                            .getApplicationCode(), 1, 1, confirmed, message, new RequestSentCallback
                            () {
                                @Override
                                public void onRequestSent(int status,
                                                          final int meshRequestId,
                                                          ErrorResponse error) {
                                }
                            }, new PowerStateResponseCallback() {
                                @Override
                                public void onAckReceived(PowerStateResponse response,
                                                          final int status, final int
                                                                  meshRequestId, final ErrorResponse
                                                                  error) {
                                    // The reply is handled as in getState: the first state entry
                                    // is posted, or a no-response notice when the response is
                                    // null.
                                    if (response != null) {
                                        Message msg = MeshService.getInstance().getHandler()
                                                .obtainMessage(MeshConstants.MESSAGE_POWER_STATE);
                                        Bundle args = new Bundle();
                                        args.putInt("MESHREQUESTID", meshRequestId);
                                        args.putInt("DEVICEID", response.getState().get(0)
                                                .getDeviceId());
                                        // This local name hides the method's state parameter
                                        // inside the callback, so from here state means the
                                        // reply's entry, not the requested value.
                                        com.calterex.internal.mesh.client.api.model.PowerState state =
                                                response.getState().get(0);
                                        byte v = (byte) (state.getState().ordinal() & 0xFF);
                                        // POWERSTATE therefore carries the state the device
                                        // reported, which can differ from the state requested.
                                        args.putInt("POWERSTATE", v);
                                        msg.setData(args);
                                        msg.sendToTarget();
                                    } else {
                                        // The notice uses the callback's meshRequestId, the same
                                        // key the success path stores.
                                        MeshService.getInstance().postNoResponse(meshRequestId, MeshConstants.MESSAGE_POWER_STATE, error);
                                    }
                                }
                            });
                } catch (ApiException e) {
                    // Only the message text of the client exception is kept.
                    throw new CloudApiException(e.getMessage());
                }
                return meshRequestId;
            default:
                // Reached for any bearer other than the two handled above.
                throw new IllegalStateException("No bearer selected.");
        }
    }

    /**
     * Sends a request that the device power state be toggled.
     * <p/>
     * For the cloud bearer, the received power state is forwarded to the
     * service handler.
     *
     * @param deviceId  the id of the device.
     * @param confirmed whether to require confirmation.
     * @return the Mesh request ID.
     */
    public static int toggleState(int deviceId, boolean confirmed) {
        // No request body or result variable is prepared before the switch; the cloud case
        // declares its own.
        switch (MeshService.getInstance().getActiveBearer()) {
            case BLUETOOTH:
                // On Bluetooth a toggle is sent through toggleState.
                return PowerModelApi2.toggleState(deviceId, confirmed);
            case CLOUD:
                // Checked before the client call so a failure stops the toggle before anything is
                // sent.
                MeshService.getInstance().validateRestParams();
                int meshRequestId = 0;
                try {
                    // A toggle sends no request body: the client gets only the address strings,
                    // the confirmed flag and the two callbacks.
                    meshRequestId = cloudPowerApi.toggleState(String.valueOf(MeshService
                            .getInstance().getTenantId()), String.valueOf(MeshService.getInstance
                            ().getSiteId()), String.valueOf(MeshService.getInstance().getMeshId
                            ()), String.format("%d", deviceId), MeshService.getInstance()
                            .getApplicationCode(), 1, 1, confirmed, new RequestSentCallback() {
                                @Override
                                public void onRequestSent(int status,
                                                          final int meshRequestId,
                                                          ErrorResponse error) {
                                }
                            }, new PowerStateResponseCallback() {
                                @Override
                                public void onAckReceived(PowerStateResponse response,
                                                          final int status, final int
                                                                  meshRequestId, final ErrorResponse
                                                                  error) {
                                    // The toggled state is reported as message 208.
                                    if (response != null) {
                                        Message msg = MeshService.getInstance().getHandler()
                                                .obtainMessage(MeshConstants.MESSAGE_POWER_STATE);
                                        Bundle args = new Bundle();
                                        args.putInt("MESHREQUESTID", meshRequestId);
                                        // As in the other callbacks, only element 0 of the state
                                        // list is read, and an empty list throws.
                                        args.putInt("DEVICEID", response.getState().get(0)
                                                .getDeviceId());
                                        com.calterex.internal.mesh.client.api.model.PowerState state =
                                                response.getState().get(0);
                                        byte v = (byte) (state.getState().ordinal() & 0xFF);
                                        // The posted value is the state after the toggle as
                                        // reported in the reply, not one computed here.
                                        args.putInt("POWERSTATE", v);
                                        msg.setData(args);
                                        msg.sendToTarget();
                                    } else {
                                        // A null reply still produces a MESSAGE_POWER_STATE notice
                                        // through the service.
                                        MeshService.getInstance().postNoResponse(meshRequestId, MeshConstants.MESSAGE_POWER_STATE, error);
                                    }
                                }
                            }
                    );
                } catch (ApiException e) {
                    throw new CloudApiException(e.getMessage());
                }
                // The returned ID comes from the client call; the toggled state reaches the app
                // only through the handler message.
                return meshRequestId;
            default:
                throw new IllegalStateException("No bearer selected.");
        }
    }
}
