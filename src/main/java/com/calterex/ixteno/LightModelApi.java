/*
 * Sends light-control commands over whichever bearer MeshService reports as active. Over
 * Bluetooth, each static method passes its arguments straight to LightCommands and returns that
 * id. Over the cloud, it checks the REST parameters, fills a request body, and calls a shared REST
 * client with the tenant, site, mesh and target ids as strings. Cloud replies arrive later through
 * callbacks, which copy the reported state into a Bundle and post it to MeshService's handler as a
 * light-state or white-state message, or else post an error naming the reply that was expected.
 * The active bearer must be BLUETOOTH or CLOUD; any other value reaches the default case and
 * throws IllegalStateException.
 */
package com.calterex.ixteno;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;

import com.calterex.internal.mesh.client.api.ApiException;
import com.calterex.internal.mesh.client.api.common.ApiStatusCode;
import com.calterex.internal.mesh.client.api.model.ErrorResponse;
import com.calterex.internal.mesh.client.api.model.LightSetColorTempRequest;
import com.calterex.internal.mesh.client.api.model.LightSetLevelRequest;
import com.calterex.internal.mesh.client.api.model.LightSetPowerLevelRequest;
import com.calterex.internal.mesh.client.api.model.LightSetRgbRequest;
import com.calterex.internal.mesh.client.api.model.LightSetWhiteRequest;
import com.calterex.internal.mesh.client.api.model.LightState;
import com.calterex.internal.mesh.client.api.model.LightStateResponse;
import com.calterex.internal.mesh.client.api.model.LightStateResponseCallback;
import com.calterex.internal.mesh.client.api.model.LightWhite;
import com.calterex.internal.mesh.client.api.model.LightWhiteResponse;
import com.calterex.internal.mesh.client.api.model.LightWhiteResponseCallback;
import com.calterex.internal.mesh.client.api.model.RequestSentCallback;
import com.calterex.internal.mesh_le.LightCommands;

/**
 * Every method is static, and the only shared state is the cloud client; everything else comes
 * from the arguments and from the MeshService singleton, read afresh on each call.
 */
public class LightModelApi {

    public static int MODEL_NUMBER = 0x0014;

    /**
     * One client instance, created when the class loads, serves every cloud call from all seven
     * methods.
     */
    final private static com.calterex.internal.mesh.client.api.LightModelApi cloudApi = new com.calterex.internal.mesh.client.api.LightModelApi();

    /**
     * Enables you to set the RGB LEDs to a specific colour and level over a
     * specified period of time.
     * 
     * @param groupId Set to the ID of the group of devices that are targeted
     * @param rgb int containing the ARGB bytes (MSB Alpha -> LSB Blue)
     * @param duration time taken to fade between colors
     * @param ack Indicates that acknowledgement is required.
     * @return internal meshRequestId generated for this request
     */
    public static int setRgb(int groupId, int rgb, int duration, boolean ack) {
        // The transport is chosen at call time, so changing the active bearer between calls
        // redirects later commands. The bearer is switched on as an enum, so a null value throws
        // NullPointerException here before any case is tried.
        switch (MeshService.getInstance().getActiveBearer()) {
            case BLUETOOTH:
                // Color splits the packed ARGB int into bytes: for 0x80FF4020 this passes red 255,
                // green 64, blue 32 and alpha 128, with alpha in the fourth colour position after
                // blue.
                return LightCommands.sendRgbwFade(groupId, Color.red(rgb), Color.green(rgb), Color.blue(rgb), Color.alpha(rgb), duration, ack);
            case CLOUD:
                // Each cloud branch calls this first, before reading the tenant, site and mesh ids
                // and the application code that are passed to the client.
                MeshService.getInstance().validateRestParams();
                LightSetRgbRequest body = new LightSetRgbRequest();
                // On the cloud path the alpha byte becomes the brightness level, so 0x80FF4020
                // gives a body with level 128 and colour 255, 64, 32.
                body.setLevel(Color.alpha(rgb));
                body.setRed(Color.red(rgb));
                body.setGreen(Color.green(rgb));
                body.setBlue(Color.blue(rgb));
                body.setColorDuration(duration);
                // Only ApiException is caught; any other exception thrown by the client passes
                // straight to the caller.
                try {
                    // Ids are sent as decimal strings: the group id through String.format, the
                    // tenant, site and mesh ids through String.valueOf. The two literal 1
                    // arguments are the same in every cloud call in this class. The client's int
                    // result is returned as this method's request id, while the callbacks fire
                    // later with their own meshRequestId.
                    return cloudApi.setRgb(String.valueOf(MeshService.getInstance().getTenantId())
                            , String.valueOf(MeshService.getInstance().getSiteId())
                            , String.valueOf(MeshService.getInstance().getMeshId())
                            , String.format("%d", groupId)
                            , MeshService.getInstance().getApplicationCode()
                            , 1
                            , 1
                            , ack, body, new RequestSentCallback() {
                                // Reports only the outcome of sending; an ack, if one comes,
                                // arrives separately through the LightStateResponseCallback below.
                                @Override
                                public void onRequestSent(int resultCode, int meshRequestId, ErrorResponse errorResponse) {
                                    Bundle bundle = new Bundle();
                                    bundle.putInt("MESHREQUESTID", meshRequestId);
                                    bundle.putInt("EXPECTEDMESSAGE", MeshConstants.MESSAGE_LIGHT_STATE);
                                    if (errorResponse != null && errorResponse.getStatusCode() != null)
                                        bundle.putInt("ERRORCODE", errorResponse.getStatusCode());
                                    // The api layer reports success as STATUS_OK, which posts
                                    // nothing; any other result code replaces the status code from
                                    // the error body under ERRORCODE.
                                    if (resultCode == ApiStatusCode.STATUS_OK)
                                        return;
                                    bundle.putInt("ERRORCODE", resultCode);
                                    // The error reaches MeshService's handler as MESSAGE_ERROR.
                                    // EXPECTEDMESSAGE tells the receiver that a light-state reply
                                    // was awaited, and MESHREQUESTID ties the error to its
                                    // request.
                                    Message msg = MeshService.getInstance().getHandler().obtainMessage(MeshConstants.MESSAGE_ERROR);
                                    msg.setData(bundle);
                                    msg.sendToTarget();
                                }
                            }
                            , new LightStateResponseCallback() {
                                // The branch depends only on whether a response object arrived;
                                // resultCode is not read in this handler.
                                @Override
                                public void onAckReceived(LightStateResponse lightResponse, int resultCode, int meshRequestId, ErrorResponse errorResponse) {
                                    if (lightResponse != null) {
                                        Message msg = MeshService.getInstance().getHandler().obtainMessage(MeshConstants.MESSAGE_LIGHT_STATE);
                                        Bundle bundle = new Bundle();
                                        bundle.putInt("MESHREQUESTID", meshRequestId);
                                        // Only the first entry of the state list is reported, and
                                        // get(0) is read without a size check, so a non-null reply
                                        // must list at least one device.
                                        LightState lightState = lightResponse.getState().get(0);
                                        bundle.putInt("DEVICEID", lightState.getDeviceId());
                                        // POWERSTATE carries the enum's ordinal, so receivers must
                                        // decode it with the same constant order the response's
                                        // power enum uses.
                                        bundle.putInt("POWERSTATE", lightState.getPower().ordinal());
                                        bundle.putInt("LEVEL", lightState.getLevel());
                                        bundle.putInt("RED", lightState.getRed());
                                        bundle.putInt("GREEN", lightState.getGreen());
                                        bundle.putInt("BLUE", lightState.getBlue());
                                        bundle.putInt("COLORTEMP", lightState.getColorTemperature());
                                        bundle.putInt("SUPPORTS", lightState.getSupports());
                                        msg.setData(bundle);
                                        // sendToTarget queues the message on the handler's Looper,
                                        // so receivers run on the handler's thread rather than on
                                        // the thread that invoked this callback.
                                        msg.sendToTarget();
                                    } else {
                                        // Unlike the ack handlers of the other methods, this one
                                        // also copies the error body's status code into ERRORCODE
                                        // when it has one.
                                        Bundle bundle = new Bundle();
                                        bundle.putInt("MESHREQUESTID", meshRequestId);
                                        bundle.putInt("EXPECTEDMESSAGE", MeshConstants.MESSAGE_LIGHT_STATE);
                                        if (errorResponse != null && errorResponse.getStatusCode() != null)
                                            bundle.putInt("ERRORCODE", errorResponse.getStatusCode());
                                        Message msg = MeshService.getInstance().getHandler().obtainMessage(MeshConstants.MESSAGE_ERROR);
                                        msg.setData(bundle);
                                        msg.sendToTarget();
                                    }
                                }
                            }
                    );
                } catch (ApiException e) {
                    // The checked ApiException is rethrown as CloudApiException carrying only its
                    // message string.
                    throw new CloudApiException(e.getMessage());
                }
            // Reached only for a bearer other than BLUETOOTH and CLOUD. The CLOUD case either
            // returns from its try block or throws from its catch, so it never falls through to
            // here.
            default:
                throw new IllegalStateException("No bearer selected.");
        }
    }

    /**
     * Enables you to retrieve a device's state information.
     * 
     * @param targetDeviceId Set to the ID of the device that is targeted
     * @return internal meshRequestId generated for this request
     */
    public static int getState(int targetDeviceId) {
        // Same bearer dispatch as setRgb, but a read needs no request body and takes no ack flag.
        switch (MeshService.getInstance().getActiveBearer()) {
            case BLUETOOTH:
                // Bluetooth addresses a single device id here, not a group.
                return LightCommands.requestStatus(targetDeviceId);
            case CLOUD:
                MeshService.getInstance().validateRestParams();
                try {
                    // Same argument order as setRgb without the ack flag and body; the fourth
                    // argument is the target device id.
                    return cloudApi.getState(String.valueOf(MeshService.getInstance().getTenantId())
                            , String.valueOf(MeshService.getInstance().getSiteId())
                            , String.valueOf(MeshService.getInstance().getMeshId())
                            , String.format("%d", targetDeviceId)
                            , MeshService.getInstance().getApplicationCode()
                            , 1
                            , 1
                            , new RequestSentCallback() {
                                // Left empty, so a failed status query posts nothing to the
                                // handler from here; apart from exceptions thrown by the call,
                                // problems surface only if the ack callback fires with a null
                                // response.
                                @Override
                                public void onRequestSent(int resultCode, int meshRequestId, ErrorResponse errorResponse) {
                                }
                            }
                            , new LightStateResponseCallback() {
                                @Override
                                public void onAckReceived(LightStateResponse lightResponse, int resultCode, int meshRequestId, ErrorResponse errorResponse) {
                                    if (lightResponse != null) {
                                        Message msg = MeshService.getInstance().getHandler().obtainMessage(MeshConstants.MESSAGE_LIGHT_STATE);
                                        Bundle bundle = new Bundle();
                                        bundle.putInt("MESHREQUESTID", meshRequestId);
                                        LightState lightState = lightResponse.getState().get(0);
                                        bundle.putInt("DEVICEID", lightState.getDeviceId());
                                        bundle.putInt("POWERSTATE", lightState.getPower().ordinal());
                                        bundle.putInt("LEVEL", lightState.getLevel());
                                        bundle.putInt("RED", lightState.getRed());
                                        bundle.putInt("GREEN", lightState.getGreen());
                                        bundle.putInt("BLUE", lightState.getBlue());
                                        bundle.putInt("COLORTEMP", lightState.getColorTemperature());
                                        bundle.putInt("SUPPORTS", lightState.getSupports());
                                        msg.setData(bundle);
                                        msg.sendToTarget();
                                    } else {
                                        // This error bundle has no ERRORCODE, so receivers must
                                        // handle that key being absent.
                                        Bundle bundle = new Bundle();
                                        bundle.putInt("MESHREQUESTID", meshRequestId);
                                        bundle.putInt("EXPECTEDMESSAGE", MeshConstants.MESSAGE_LIGHT_STATE);
                                        Message msg = MeshService.getInstance().getHandler().obtainMessage(MeshConstants.MESSAGE_ERROR);
                                        msg.setData(bundle);
                                        msg.sendToTarget();
                                    }
                                }
                            }
                    );
                } catch (ApiException e) {
                    throw new CloudApiException(e.getMessage());
                }
            default:
                throw new IllegalStateException("No bearer selected.");
        }
    }

    /**
     * Enables you to set the level of all LEDs.
     * 
     * @param groupId Set to the ID of the device that is targeted
     * @param level The requested level
     * @param ack Indicates that acknowledgement is required
     * @return internal meshRequestId generated for this request
     */
    public static int setLevel(int groupId, int level, boolean ack) {
        // Sends a single brightness value; unlike setPowerLevel it sends no power state and no
        // fade timing.
        switch (MeshService.getInstance().getActiveBearer()) {
            case BLUETOOTH:
                // The Bluetooth call gets the same three arguments this method receives.
                return LightCommands.sendLevel(groupId, level, ack);
            case CLOUD:
                MeshService.getInstance().validateRestParams();
                LightSetLevelRequest body = new LightSetLevelRequest();
                // The body holds only the level; the ack flag goes to the client as a separate
                // argument.
                body.setLevel(level);
                try {

                    return cloudApi.setLevel(String.valueOf(MeshService.getInstance().getTenantId())
                            , String.valueOf(MeshService.getInstance().getSiteId())
                            , String.valueOf(MeshService.getInstance().getMeshId())
                            , String.format("%d", groupId)
                            , MeshService.getInstance().getApplicationCode()
                            , 1
                            , 1
                            , ack, body, new RequestSentCallback() {
                                // Empty: only the ack callback posts to the handler for this
                                // request.
                                @Override
                                public void onRequestSent(int resultCode, int meshRequestId, ErrorResponse errorResponse) {

                                }
                            }
                            , new LightStateResponseCallback() {
                                @Override
                                public void onAckReceived(LightStateResponse lightResponse, int resultCode, int meshRequestId, ErrorResponse errorResponse) {

                                    // Even a level-only change is answered with the full light
                                    // state, so receivers see power, colour and temperature values
                                    // alongside the new level.
                                    if (lightResponse != null) {
                                        Message msg = MeshService.getInstance().getHandler().obtainMessage(MeshConstants.MESSAGE_LIGHT_STATE);
                                        Bundle bundle = new Bundle();
                                        bundle.putInt("MESHREQUESTID", meshRequestId);
                                        LightState lightState = lightResponse.getState().get(0);
                                        bundle.putInt("DEVICEID", lightState.getDeviceId());
                                        bundle.putInt("POWERSTATE", lightState.getPower().ordinal());
                                        bundle.putInt("LEVEL", lightState.getLevel());
                                        bundle.putInt("RED", lightState.getRed());
                                        bundle.putInt("GREEN", lightState.getGreen());
                                        bundle.putInt("BLUE", lightState.getBlue());
                                        bundle.putInt("COLORTEMP", lightState.getColorTemperature());
                                        bundle.putInt("SUPPORTS", lightState.getSupports());
                                        msg.setData(bundle);
                                        msg.sendToTarget();
                                    } else {
                                        Bundle bundle = new Bundle();
                                        bundle.putInt("MESHREQUESTID", meshRequestId);
                                        bundle.putInt("EXPECTEDMESSAGE", MeshConstants.MESSAGE_LIGHT_STATE);
                                        // Posted without ERRORCODE; among these ack handlers only
                                        // setRgb's adds one.
                                        Message msg = MeshService.getInstance().getHandler().obtainMessage(MeshConstants.MESSAGE_ERROR);
                                        msg.setData(bundle);
                                        msg.sendToTarget();
                                    }
                                }
                            }
                    );
                } catch (ApiException e) {
                    throw new CloudApiException(e.getMessage());
                }
            default:
                throw new IllegalStateException("No bearer selected.");
        }
    }

    /**
     * Enables you to set the level of all LEDs in a group to an absolute value
     * over time. Can be used to turn lights on and off.
     * 
     * @param groupId Set to the ID of the group of devices that are targeted
     * @param powerState Power state requested
     * @param level Desired level
     * @param duration Time taken to fade to level request
     * @param sustain Sustain time
     * @param decay Decay time
     * @param ack Indicates that acknowledgement is required
     * @return internal meshRequestId generated for this request
     */
    public static int setPowerLevel(int groupId, PowerState powerState, int level, int duration, int sustain, int decay, boolean ack) {
        // Sends power together with a level envelope of fade duration, sustain and decay in one
        // command.
        switch (MeshService.getInstance().getActiveBearer()) {
            case BLUETOOTH:
                // Bluetooth receives the PowerState enum itself, while the cloud body below needs
                // the REST model's own enum.
                return LightCommands.sendPowerEnvelope(groupId, powerState, level, duration, sustain, decay, ack);
            case CLOUD:
                MeshService.getInstance().validateRestParams();
                LightSetPowerLevelRequest body = new LightSetPowerLevelRequest();
                // The enum is converted by position: the PowerState constant with ordinal n
                // becomes PowerEnum.values()[n], so ordinal 1 picks the second PowerEnum constant.
                // Both enums must list their constants in the same order, and a PowerState ordinal
                // with no PowerEnum at that index throws ArrayIndexOutOfBoundsException.
                body.setPower(LightSetPowerLevelRequest.PowerEnum.values()[powerState.ordinal()]);
                body.setLevel(level);
                // The fade time goes in levelDuration; sustain and decay are copied unchanged by
                // the next two setters.
                body.setLevelDuration(duration);
                body.setSustain(sustain);
                body.setDecay(decay);
                try {
                    return cloudApi.setPowerLevel(String.valueOf(MeshService.getInstance().getTenantId())
                            , String.valueOf(MeshService.getInstance().getSiteId())
                            , String.valueOf(MeshService.getInstance().getMeshId())
                            , String.format("%d", groupId)
                            , MeshService.getInstance().getApplicationCode()
                            , 1
                            , 1
                            , ack, body, new RequestSentCallback() {
                                @Override
                                public void onRequestSent(int resultCode, int meshRequestId, ErrorResponse errorResponse) {

                                }
                            }
                            , new LightStateResponseCallback() {
                                @Override
                                public void onAckReceived(LightStateResponse lightResponse, int resultCode, int meshRequestId, ErrorResponse errorResponse) {

                                    if (lightResponse != null) {
                                        Message msg = MeshService.getInstance().getHandler().obtainMessage(MeshConstants.MESSAGE_LIGHT_STATE);
                                        Bundle bundle = new Bundle();
                                        bundle.putInt("MESHREQUESTID", meshRequestId);
                                        LightState lightState = lightResponse.getState().get(0);
                                        bundle.putInt("DEVICEID", lightState.getDeviceId());
                                        // As in the request, the power value crosses enum types by
                                        // ordinal, so the receiver gets an index rather than a
                                        // PowerState.
                                        bundle.putInt("POWERSTATE", lightState.getPower().ordinal());
                                        bundle.putInt("LEVEL", lightState.getLevel());
                                        bundle.putInt("RED", lightState.getRed());
                                        bundle.putInt("GREEN", lightState.getGreen());
                                        bundle.putInt("BLUE", lightState.getBlue());
                                        bundle.putInt("COLORTEMP", lightState.getColorTemperature());
                                        bundle.putInt("SUPPORTS", lightState.getSupports());
                                        msg.setData(bundle);
                                        msg.sendToTarget();
                                    } else {
                                        Bundle bundle = new Bundle();
                                        bundle.putInt("MESHREQUESTID", meshRequestId);
                                        bundle.putInt("EXPECTEDMESSAGE", MeshConstants.MESSAGE_LIGHT_STATE);
                                        Message msg = MeshService.getInstance().getHandler().obtainMessage(MeshConstants.MESSAGE_ERROR);
                                        msg.setData(bundle);
                                        msg.sendToTarget();
                                    }
                                }
                            }
                    );
                } catch (ApiException e) {
                    throw new CloudApiException(e.getMessage());
                }
            default:
                throw new IllegalStateException("No bearer selected.");
        }

    }

    /**
     * Enables you to set the white level of all LEDs.
     * 
     * @param groupId Set to the ID of the group of devices that are targeted
     * @param level Requested white level
     * @param duration Time taken to reach desired luminance
     * @param ack Indicates that acknowledgement is required
     * @return internal meshRequestId generated for this request
     */
    public static int setWhite(int groupId, int level, int duration, boolean ack) {
        // Replies to white commands use LightWhiteResponse and MESSAGE_WHITE_STATE rather than the
        // full light state.
        switch (MeshService.getInstance().getActiveBearer()) {
            case BLUETOOTH:
                // On Bluetooth, the white level is sent through LightCommands.setWhite.
                return LightCommands.setWhite(groupId, level, duration, ack);
            case CLOUD:
                MeshService.getInstance().validateRestParams();
                LightSetWhiteRequest body = new LightSetWhiteRequest();
                body.setLevel(level);
                // Here the fade time goes in the body's duration field, while other requests use
                // colorDuration, levelDuration or tempDuration.
                body.setDuration(duration);
                try {
                    // The returned id comes from the client; the resulting white level is reported
                    // only through the callback.
                    return cloudApi.setWhite(String.valueOf(MeshService.getInstance().getTenantId())
                            , String.valueOf(MeshService.getInstance().getSiteId())
                            , String.valueOf(MeshService.getInstance().getMeshId())
                            , String.format("%d", groupId)
                            , MeshService.getInstance().getApplicationCode()
                            , 1
                            , 1
                            , ack, body, new RequestSentCallback() {
                                @Override
                                public void onRequestSent(int resultCode, int meshRequestId, ErrorResponse errorResponse) {

                                }
                            }
                            , new LightWhiteResponseCallback() {
                                // Handles white replies; a successful one posts only the device id
                                // and the white level, under DEVICEID and WHITELEVEL.
                                @Override
                                public void onAckReceived(LightWhiteResponse lightResponse, int resultCode, int meshRequestId, ErrorResponse errorResponse) {

                                    if (lightResponse != null) {
                                        Message msg = MeshService.getInstance().getHandler().obtainMessage(MeshConstants.MESSAGE_WHITE_STATE);
                                        Bundle bundle = new Bundle();
                                        bundle.putInt("MESHREQUESTID", meshRequestId);
                                        // The first entry of the white list is read without a size
                                        // check, so a non-null reply must list at least one
                                        // device.
                                        LightWhite lightWhite = lightResponse.getWhite().get(0);
                                        bundle.putInt("DEVICEID", lightWhite.getDeviceId());
                                        bundle.putInt("WHITELEVEL", lightWhite.getLevel());
                                        msg.setData(bundle);
                                        msg.sendToTarget();
                                    } else {
                                        Bundle bundle = new Bundle();
                                        bundle.putInt("MESHREQUESTID", meshRequestId);
                                        // EXPECTEDMESSAGE names MESSAGE_WHITE_STATE so error
                                        // handlers can tell a failed white request from a failed
                                        // light-state one.
                                        bundle.putInt("EXPECTEDMESSAGE", MeshConstants.MESSAGE_WHITE_STATE);
                                        Message msg = MeshService.getInstance().getHandler().obtainMessage(MeshConstants.MESSAGE_ERROR);
                                        msg.setData(bundle);
                                        msg.sendToTarget();
                                    }

                                }
                            }
                    );
                } catch (ApiException e) {
                    throw new CloudApiException(e.getMessage());
                }
            default:
                throw new IllegalStateException("No bearer selected.");
        }
    }

    /**
     * Enables you to get the white level of a device.
     * 
     * @param deviceId Set to the ID of the device that is targeted
     * @return internal meshRequestId generated for this request
     */
    public static int getWhite(int deviceId) {
        // The read counterpart of setWhite, addressed to a single device, with no ack flag to
        // pass.
        switch (MeshService.getInstance().getActiveBearer()) {
            case BLUETOOTH:
                // Over Bluetooth, the white level is requested through requestWhite.
                return LightCommands.requestWhite(deviceId);
            case CLOUD:
                MeshService.getInstance().validateRestParams();
                try {
                    // The device id fills the fourth argument, the slot the group id fills in
                    // setWhite.
                    return cloudApi.getWhite(String.valueOf(MeshService.getInstance().getTenantId())
                            , String.valueOf(MeshService.getInstance().getSiteId())
                            , String.valueOf(MeshService.getInstance().getMeshId())
                            , String.format("%d", deviceId)
                            , MeshService.getInstance().getApplicationCode()
                            , 1
                            , 1
                            , new RequestSentCallback() {
                                // Empty, so a failure at send time posts nothing to the handler.
                                @Override
                                public void onRequestSent(int resultCode, int meshRequestId, ErrorResponse errorResponse) {

                                }
                            }
                            , new LightWhiteResponseCallback() {
                                @Override
                                public void onAckReceived(LightWhiteResponse lightResponse, int resultCode, int meshRequestId, ErrorResponse errorResponse) {

                                    // Success posts the same keys as setWhite's reply, so one
                                    // handler case can serve both requests.
                                    if (lightResponse != null) {
                                        Message msg = MeshService.getInstance().getHandler().obtainMessage(MeshConstants.MESSAGE_WHITE_STATE);
                                        Bundle bundle = new Bundle();
                                        bundle.putInt("MESHREQUESTID", meshRequestId);
                                        LightWhite lightWhite = lightResponse.getWhite().get(0);
                                        bundle.putInt("DEVICEID", lightWhite.getDeviceId());
                                        bundle.putInt("WHITELEVEL", lightWhite.getLevel());
                                        msg.setData(bundle);
                                        msg.sendToTarget();
                                    } else {
                                        Bundle bundle = new Bundle();
                                        bundle.putInt("MESHREQUESTID", meshRequestId);
                                        bundle.putInt("EXPECTEDMESSAGE", MeshConstants.MESSAGE_WHITE_STATE);
                                        Message msg = MeshService.getInstance().getHandler().obtainMessage(MeshConstants.MESSAGE_ERROR);
                                        msg.setData(bundle);
                                        msg.sendToTarget();
                                    }

                                }
                            }
                    );
                } catch (ApiException e) {
                    throw new CloudApiException(e.getMessage());
                }
            default:
                throw new IllegalStateException("No bearer selected.");
        }
    }

    /**
     * Enables you to set the colour temperature of all LEDS.
     * 
     * @param groupId Set to the ID of the group of devices that are targeted
     * @param colourTemperature Requested colour temperature
     * @param duration Time taken to excite to new set point
     * @return internal meshRequestId generated for this request
     */
    public static int setColorTemperature(int groupId, int colourTemperature, int duration) {
        // The only setter here without an ack parameter; neither the Bluetooth call nor the cloud
        // call takes one.
        switch (MeshService.getInstance().getActiveBearer()) {
            case BLUETOOTH:
                // Temperature and duration pass through unchanged; no range check is made on
                // either in this method.
                return LightCommands.sendColourTemperature(groupId, colourTemperature, duration);
            case CLOUD:
                MeshService.getInstance().validateRestParams();

                // A request object is built only on the cloud path; the Bluetooth call above takes
                // plain ints.
                LightSetColorTempRequest body = new LightSetColorTempRequest();
                body.setColorTemperature(colourTemperature);
                body.setTempDuration(duration);
                try {
                    // Unlike the other setters, the client call has no ack argument between the
                    // literal 1s and the body.
                    return cloudApi.setColorTemp(String.valueOf(MeshService.getInstance().getTenantId())
                            , String.valueOf(MeshService.getInstance().getSiteId())
                            , String.valueOf(MeshService.getInstance().getMeshId())
                            , String.format("%d", groupId)
                            , MeshService.getInstance().getApplicationCode()
                            , 1
                            , 1
                            , body, new RequestSentCallback() {
                                @Override
                                public void onRequestSent(int resultCode, int meshRequestId, ErrorResponse errorResponse) {

                                }
                            }
                            , new LightStateResponseCallback() {
                                @Override
                                public void onAckReceived(LightStateResponse lightResponse, int resultCode, int meshRequestId, ErrorResponse errorResponse) {

                                    // The reply is the full light state, so the new temperature
                                    // reaches receivers under COLORTEMP together with the other
                                    // fields.
                                    if (lightResponse != null) {
                                        Message msg = MeshService.getInstance().getHandler().obtainMessage(MeshConstants.MESSAGE_LIGHT_STATE);
                                        Bundle bundle = new Bundle();
                                        bundle.putInt("MESHREQUESTID", meshRequestId);
                                        LightState lightState = lightResponse.getState().get(0);
                                        bundle.putInt("DEVICEID", lightState.getDeviceId());
                                        bundle.putInt("POWERSTATE", lightState.getPower().ordinal());
                                        bundle.putInt("LEVEL", lightState.getLevel());
                                        bundle.putInt("RED", lightState.getRed());
                                        bundle.putInt("GREEN", lightState.getGreen());
                                        bundle.putInt("BLUE", lightState.getBlue());
                                        bundle.putInt("COLORTEMP", lightState.getColorTemperature());
                                        bundle.putInt("SUPPORTS", lightState.getSupports());
                                        msg.setData(bundle);
                                        msg.sendToTarget();
                                    } else {
                                        Bundle bundle = new Bundle();
                                        bundle.putInt("MESHREQUESTID", meshRequestId);
                                        bundle.putInt("EXPECTEDMESSAGE", MeshConstants.MESSAGE_LIGHT_STATE);
                                        Message msg = MeshService.getInstance().getHandler().obtainMessage(MeshConstants.MESSAGE_ERROR);
                                        msg.setData(bundle);
                                        msg.sendToTarget();
                                    }

                                }
                            }
                    );
                } catch (ApiException e) {
                    throw new CloudApiException(e.getMessage());
                }
            default:
                // As in every method here, a client failure surfaces as CloudApiException and an
                // unknown bearer as IllegalStateException.
                throw new IllegalStateException("No bearer selected.");
        }
    }

}
