/*
 * Turns sensor requests for one mesh device into either a Bluetooth call on SensorApi or a cloud
 * REST call, chosen by the bearer MeshService reports as active when each method runs. The cloud
 * paths map this package's SensorType to the cloud request enums by ordinal, encode set values as
 * lists of signed bytes, and register callbacks that read the first entry of each reply. Each
 * callback posts Bundle extras to the service handler as MESSAGE_SENSOR_VALUE,
 * MESSAGE_SENSOR_TYPES or MESSAGE_SENSOR_STATE, or calls postNoResponse with the same code when
 * the reply is null. decodeSensorValue, shared by both value callbacks, rebuilds temperature
 * readings from two raw bytes. Every cloud path calls validateRestParams before building the
 * request and rethrows the client's ApiException as CloudApiException.
 */
package com.calterex.ixteno;

import android.os.Bundle;
import android.os.Message;

import com.calterex.ixteno.sensor.DesiredAirTemperature;
import com.calterex.ixteno.sensor.InternalAirTemperature;
import com.calterex.ixteno.sensor.SensorValue;
import com.calterex.ixteno.sensor.SensorValue.SensorType;
import com.calterex.internal.mesh.client.api.ApiException;
import com.calterex.internal.mesh.client.api.model.ErrorResponse;
import com.calterex.internal.mesh.client.api.model.RequestSentCallback;
import com.calterex.internal.mesh.client.api.model.SensorGetStateRequest;
import com.calterex.internal.mesh.client.api.model.SensorGetTypesRequest;
import com.calterex.internal.mesh.client.api.model.SensorReadValueRequest;
import com.calterex.internal.mesh.client.api.model.SensorSetStateRequest;
import com.calterex.internal.mesh.client.api.model.SensorState;
import com.calterex.internal.mesh.client.api.model.SensorStateResponse;
import com.calterex.internal.mesh.client.api.model.SensorStateResponseCallback;
import com.calterex.internal.mesh.client.api.model.SensorTypes;
import com.calterex.internal.mesh.client.api.model.SensorTypesResponse;
import com.calterex.internal.mesh.client.api.model.SensorTypesResponseCallback;
import com.calterex.internal.mesh.client.api.model.SensorValueResponse;
import com.calterex.internal.mesh.client.api.model.SensorValueResponseCallback;
import com.calterex.internal.mesh.client.api.model.SensorWriteValueRequest;
import com.calterex.internal.mesh_le.ByteUtils;
import com.calterex.internal.mesh_le.SensorApi;

import java.util.ArrayList;
import java.util.List;

/**
 * {@link SensorModelApi } class, providing access to Sensor Model instance of
 * the connected device.
 */
public class SensorModelApi {

    /**
     * Sensor Model number.
     */
    public static int MODEL_NUMBER = SensorApi.modelNumber;

    /**
     * Handler for cloud commands.
     */
    private static final com.calterex.internal.mesh.client.api.SensorModelApi cloudSensorApi = new com
            .calterex.internal.mesh.client.api.SensorModelApi();

    /**
     * Sends a request to the device to find out a sensor value for the provided
     * sensor type(s).
     * <p/>
     * For the cloud bearer, the received values are forwarded to the service
     * handler.
     *
     * @param deviceId the id of the device in question.
     * @param type1    the first sensor type to query.
     * @param type2    the second sensor type to query.
     * @return the Mesh request ID.
     */
    public static int getValue(int deviceId, SensorType type1, SensorType type2) {
        // Set only by the cloud branch; the Bluetooth branch returns SensorApi's ID directly.
        int meshRequestId = 0;
        // The bearer is read once per call, so each request follows the bearer active at that
        // moment.
        switch (MeshService.getInstance().getActiveBearer()) {
            case BLUETOOTH:
                // On Bluetooth both query types are handed to SensorApi.setSensorTypes, and its ID
                // is returned unchanged.
                return SensorApi.setSensorTypes(deviceId, type1, type2);
            case CLOUD:
                // Runs first, so an exception it throws leaves no request built or sent.
                MeshService.getInstance().validateRestParams();
                try {
                    // The request object is built inside the try block and is used only for this
                    // cloud call.
                    final SensorReadValueRequest message = new SensorReadValueRequest();
                    // Both types map by ordinal, so SensorType must list its constants in the same
                    // order as TypeEnum and Type2Enum, and an ordinal beyond either enum throws
                    // ArrayIndexOutOfBoundsException; type2 is dereferenced here, so a null second
                    // type throws NullPointerException on this path.
                    message.setType(
                            SensorReadValueRequest.TypeEnum.values()[type1.ordinal()]);
                    message.setType2(
                            SensorReadValueRequest.Type2Enum.values()[type2.ordinal()]);
                    // The client takes the address strings, the request body, then a sent callback
                    // and a value callback; IDs are formatted as decimal text, for example
                    // deviceId 5 becomes "5".
                    meshRequestId = cloudSensorApi.readValue(String.valueOf(MeshService.getInstance().getTenantId()), String.valueOf(MeshService.getInstance().getSiteId()), String.valueOf(MeshService.getInstance().getMeshId()), String.format("%d", deviceId), MeshService.getInstance().getApplicationCode(), 1, 1, message, new RequestSentCallback() {
                        // The sent notification is ignored; results come only through
                        // onAckReceived.
                        @Override
                        public void onRequestSent(int status, int meshRequestId, ErrorResponse error) {
                        }
                    }, new SensorValueResponseCallback() {

                        @Override
                        public void onAckReceived(SensorValueResponse response, int status, int meshRequestId, ErrorResponse error) {
                            // A non-null reply is taken to hold at least one value entry, since
                            // element 0 is read below without a size check.
                            if (response != null) {
                                Message msg = MeshService.getInstance().getHandler().obtainMessage(MeshConstants.MESSAGE_SENSOR_VALUE);
                                Bundle args = new Bundle();
                                // Device ID and request ID come from the reply and the callback,
                                // so the handler can match the message to the request ID it was
                                // given.
                                args.putInt("DEVICEID", response.getValue().get(0).getDeviceId());
                                args.putInt("MESHREQUESTID", meshRequestId);
                                SensorValue sensorValue1 = null;
                                // Each half of the reply is decoded only when its bytes are
                                // present; otherwise its Bundle entry stays null.
                                if (response.getValue().get(0).getValue() != null) {
                                    // The reply's type ordinal is passed as if it were a
                                    // SensorType ordinal, which relies on both enums sharing the
                                    // same order.
                                    sensorValue1 = decodeSensorValue(response.getValue().get(0).getValue(), response.getValue().get(0).getType().ordinal());
                                }
                                SensorValue sensorValue2 = null;
                                if (response.getValue().get(0).getValue2() != null) {
                                    // The second value is decoded with its own type, so the two
                                    // halves can be different sensor types.
                                    sensorValue2 = decodeSensorValue(response.getValue().get(0).getValue2(), response.getValue().get(0).getType2().ordinal());
                                }
                                // Null parcelables are stored too, so both keys always exist in a
                                // success message and the handler must accept null values.
                                args.putParcelable("SENSORVALUE1", sensorValue1);
                                args.putParcelable("SENSORVALUE2", sensorValue2);
                                msg.setData(args);
                                msg.sendToTarget();
                            } else {
                                // A null reply still gives the handler a MESSAGE_SENSOR_VALUE
                                // notice through the service.
                                MeshService.getInstance().postNoResponse(meshRequestId, MeshConstants.MESSAGE_SENSOR_VALUE, error);
                            }
                        }
                    });
                } catch (ApiException e) {
                    // Only the message text of the client exception is carried over.
                    throw new CloudApiException(e.getMessage());
                }
                return meshRequestId;
            default:
                // Any bearer other than BLUETOOTH or CLOUD ends here with nothing sent.
                throw new IllegalStateException("No bearer selected.");
        }

    }

    /**
     * Sends a request to the device to set a sensor value of the provided type,
     * and indicates whether the remote device should acknowledge this set
     * operation.
     * <p/>
     * For the cloud bearer, the received values are forwarded to the service
     * handler.
     *
     * @param deviceId  the id of the device in question.
     * @param value1    first sensor value to set.
     * @param value2    second sensor value to set; ignored if null.
     * @param confirmed whether to request confirmation.
     * @return the Mesh request ID.
     */
    public static int setValue(int deviceId, SensorValue value1, SensorValue value2,
                               boolean confirmed) {
        int meshRequestId = 0;
        switch (MeshService.getInstance().getActiveBearer()) {
            case BLUETOOTH:
                // Bluetooth receives the SensorValue objects as they are, including a null value2.
                return SensorApi.setSensorValues(deviceId, value1, value2, confirmed);
            case CLOUD:
                MeshService.getInstance().validateRestParams();
                // Encoding happens before the try block, so an exception while encoding, such as a
                // null value1, propagates unwrapped.
                final SensorWriteValueRequest message = new SensorWriteValueRequest();
                ArrayList<Integer> valueL1 = new ArrayList<Integer>();
                // The byte length depends on the value's type, so values of different types can
                // encode to different lengths.
                int length = SensorValue.getLengthByType(value1.getType());
                final byte value1Bytes[] = new byte[length];
                // writeLong fills exactly length bytes from offset 0 of the new array, which is
                // why the array is sized with the same length.
                ByteUtils.writeLong(value1.getValue(), value1Bytes, 0, length, true);
                // Each byte is widened to a signed int, so byte 0x10 enters the list as 16 and
                // byte 0xC8 as -56.
                for (int i = 0; i < value1Bytes.length; i++) {
                    valueL1.add((int) value1Bytes[i]);
                }
                // The type maps by ordinal into the cloud enum, with the same ordering rule as
                // getValue.
                message.setType(SensorWriteValueRequest.TypeEnum.values()[value1.getType().ordinal()]);
                message.setValue(valueL1);
                // When value2 is null, neither type2 nor value2 is set on the request.
                if (value2 != null) {
                    ArrayList<Integer> valueL2 = new ArrayList<Integer>();
                    // length is reused and recomputed from value2's own type.
                    length = SensorValue.getLengthByType(value2.getType());
                    final byte value2Bytes[] = new byte[length];
                    ByteUtils.writeLong(value2.getValue(), value2Bytes, 0, length, true);
                    for (int i = 0; i < value2Bytes.length; i++) {
                        valueL2.add((int) value2Bytes[i]);
                    }
                    // The second type maps by ordinal into Type2Enum, separately from the first.
                    message.setType2(SensorWriteValueRequest.Type2Enum.values()[value2.getType().ordinal()]);
                    message.setValue2(valueL2);
                }
                try {
                    // The confirmed flag goes ahead of the request body in the client call.
                    meshRequestId = cloudSensorApi.writeValue(String.valueOf(MeshService.getInstance().getTenantId()), String.valueOf(MeshService.getInstance().getSiteId()), String.valueOf(MeshService.getInstance().getMeshId()), String.format("%d", deviceId), MeshService.getInstance().getApplicationCode(), 1, 1, confirmed, message, new RequestSentCallback() {
                        @Override
                        public void onRequestSent(int status, int meshRequestId, ErrorResponse error) {
                        }
                    }, new SensorValueResponseCallback() {

                        @Override
                        public void onAckReceived(SensorValueResponse response, int status, int meshRequestId, ErrorResponse error) {
                            // The reply is handled as in getValue: decoded values are posted, or a
                            // no-response notice is sent when the reply is null.
                            if (response != null) {
                                Message msg = MeshService.getInstance().getHandler().obtainMessage(MeshConstants.MESSAGE_SENSOR_VALUE);
                                Bundle args = new Bundle();
                                args.putInt("DEVICEID", response.getValue().get(0).getDeviceId());
                                args.putInt("MESHREQUESTID", meshRequestId);
                                SensorValue sensorValue1 = null;
                                // Besides checking for null bytes, this test also checks the value
                                // list for null or empty before reading it.
                                if ((response.getValue() != null) && (response.getValue().size() > 0) && (response.getValue().get(0).getValue() != null)) {
                                    sensorValue1 = decodeSensorValue(response.getValue().get(0).getValue(),
                                            response.getValue().get(0).getType().ordinal());
                                }
                                SensorValue sensorValue2 = null;
                                // The second value is decoded with the reply's second type,
                                // independent of what was sent.
                                if ((response.getValue() != null) && (response.getValue().size() > 0) && (response.getValue().get(0).getValue2() != null)) {
                                    sensorValue2 = decodeSensorValue(response.getValue().get(0).getValue2(),
                                            response.getValue().get(0).getType2().ordinal());
                                }
                                // A value that was absent or of an undecoded type is stored as a
                                // null parcelable.
                                args.putParcelable("SENSORVALUE1", sensorValue1);
                                args.putParcelable("SENSORVALUE2", sensorValue2);
                                msg.setData(args);
                                msg.sendToTarget();
                            } else {
                                // The notice uses the callback's meshRequestId, the same key as
                                // the success path.
                                MeshService.getInstance().postNoResponse(meshRequestId, MeshConstants.MESSAGE_SENSOR_VALUE, error);
                            }
                        }
                    });
                } catch (ApiException e) {
                    // The client exception is rethrown unchecked with its message only.
                    throw new CloudApiException(e.getMessage());
                }
                return meshRequestId;
            default:
                throw new IllegalStateException("No bearer selected.");
        }
    }

    /**
     * Sends a request to the device to read the sensor types supported.
     * <p/>
     * For the cloud bearer, the received types are forwarded to the service
     * handler.
     *
     * @param deviceId the id of the device in question.
     * @param first    the first sensor type to get.
     * @return the Mesh request ID.
     */
    public static int getTypes(int deviceId, SensorType first) {
        int meshRequestId = 0;
        switch (MeshService.getInstance().getActiveBearer()) {
            case BLUETOOTH:
                // On Bluetooth the starting type goes to SensorApi.setSensorType, and its ID is
                // returned as is.
                return SensorApi.setSensorType(deviceId, first);
            case CLOUD:
                MeshService.getInstance().validateRestParams();
                final SensorGetTypesRequest message = new SensorGetTypesRequest();
                // The first type maps by ordinal into FirstTypeEnum, so the two enums must share
                // their order.
                message.setFirstType(SensorGetTypesRequest.FirstTypeEnum.values()[first.ordinal()]);
                try {
                    // Same address strings as the other cloud calls, followed by the request body
                    // and the two callbacks.
                    meshRequestId = cloudSensorApi.getTypes(String.valueOf(MeshService.getInstance().getTenantId()), String.valueOf(MeshService.getInstance().getSiteId()), String.valueOf(MeshService.getInstance().getMeshId()), String.format("%d", deviceId), MeshService.getInstance().getApplicationCode(), 1, 1, message, new RequestSentCallback() {
                        @Override
                        public void onRequestSent(int status, int meshRequestId, ErrorResponse error) {
                        }
                    }, new SensorTypesResponseCallback() {

                        @Override
                        public void onAckReceived(SensorTypesResponse response, int status, int meshRequestId, ErrorResponse error) {
                            // Element 0 of the types list is read without a size check, so an
                            // empty list throws inside the callback.
                            if (response != null) {
                                Message msg = MeshService.getInstance().getHandler().obtainMessage(MeshConstants.MESSAGE_SENSOR_TYPES);
                                Bundle args = new Bundle();
                                args.putInt("DEVICEID", response.getTypes().get(0).getDeviceId());
                                args.putInt("MESHREQUESTID", meshRequestId);
                                // Types are flattened to cloud enum ordinals; for example a reply
                                // listing the constants at ordinals 0 and 3 posts [0, 3], and an
                                // empty types list posts an empty list.
                                ArrayList<Integer> list = new ArrayList<Integer>();
                                for (SensorTypes.TypesEnum type : response.getTypes().get(0).getTypes()) {
                                    list.add(type.ordinal());
                                }
                                // The handler reads the types as integer ordinals, not as enum
                                // objects.
                                args.putIntegerArrayList("SENSORTYPES", list);
                                msg.setData(args);
                                msg.sendToTarget();
                            } else {
                                // A null reply produces a MESSAGE_SENSOR_TYPES notice through the
                                // service.
                                MeshService.getInstance().postNoResponse(meshRequestId, MeshConstants.MESSAGE_SENSOR_TYPES, error);
                            }
                        }
                    });
                } catch (ApiException e) {
                    throw new CloudApiException(e.getMessage());
                }
                return meshRequestId;
            default:
                throw new IllegalStateException("No bearer selected.");
        }

    }

    /**
     * Sends a request to the device to set the sensor state of the provided
     * type, with the repeat interval of the state updates.
     * <p/>
     * For the cloud bearer, the received state is forwarded to the service
     * handler.
     *
     * @param deviceId the id of the device in question.
     * @param type     sensor type.
     * @param interval repeat interval of the state updates.
     * @return the Mesh request ID.
     */
    public static int setState(int deviceId, SensorType type, int interval) {
        int meshRequestId = 0;
        switch (MeshService.getInstance().getActiveBearer()) {
            case BLUETOOTH:
                // On Bluetooth the type and interval go to SensorApi.setSensorLevel unchanged.
                return SensorApi.setSensorLevel(deviceId, type, interval);
            case CLOUD:
                MeshService.getInstance().validateRestParams();
                final SensorSetStateRequest message = new SensorSetStateRequest();
                // The type maps by ordinal into the cloud TypeEnum.
                message.setType(SensorSetStateRequest.TypeEnum.values()[type.ordinal()]);
                // The interval is passed unchanged; no range check is made here.
                message.setRepeatInterval(interval);
                try {
                    meshRequestId = cloudSensorApi.setState(String.valueOf(MeshService.getInstance().getTenantId()), String.valueOf(MeshService.getInstance().getSiteId()), String.valueOf(MeshService.getInstance().getMeshId()), String.format("%d", deviceId), MeshService.getInstance().getApplicationCode(), 1, 1, message, new RequestSentCallback() {
                        @Override
                        public void onRequestSent(int status, int meshRequestId, ErrorResponse error) {
                        }
                    }, new SensorStateResponseCallback() {

                        @Override
                        public void onAckReceived(SensorStateResponse response, int status, int meshRequestId, ErrorResponse error) {
                            // Reply handling matches getState below: the first state entry is
                            // posted, or a no-response notice when the reply is null.
                            if (response != null) {
                                Message msg = MeshService.getInstance().getHandler().obtainMessage(MeshConstants.MESSAGE_SENSOR_STATE);
                                Bundle args = new Bundle();
                                args.putInt("DEVICEID", response.getState().get(0).getDeviceId());
                                args.putInt("MESHREQUESTID", meshRequestId);
                                // SENSORTYPE holds the ordinal of the reply's cloud enum, not a
                                // SensorType object.
                                args.putInt("SENSORTYPE", response.getState().get(0).getType().ordinal());
                                // The posted interval is the one the device reports, which can
                                // differ from the one requested.
                                args.putInt("REPEAT_INTERVAL", response.getState().get(0).getRepeatInterval());
                                msg.setData(args);
                                msg.sendToTarget();
                            } else {
                                // A null reply still produces a MESSAGE_SENSOR_STATE notice.
                                MeshService.getInstance().postNoResponse(meshRequestId, MeshConstants.MESSAGE_SENSOR_STATE, error);
                            }
                        }
                    });
                } catch (ApiException e) {
                    throw new CloudApiException(e.getMessage());
                }
                return meshRequestId;
            default:
                throw new IllegalStateException("No bearer selected.");
        }
    }

    /**
     * Sends a request to the device to get the sensor state of the provided
     * type.
     * <p/>
     * For the cloud bearer, the received state is forwarded to the service
     * handler.
     *
     * @param deviceId the id of the device in question.
     * @param type     sensor type.
     * @return the Mesh request ID.
     */
    public static int getState(int deviceId, SensorType type) {
        int meshRequestId = 0;
        switch (MeshService.getInstance().getActiveBearer()) {
            case BLUETOOTH:
                // On Bluetooth a state query goes to SensorApi.requestSensorValue.
                return SensorApi.requestSensorValue(deviceId, type);
            case CLOUD:
                MeshService.getInstance().validateRestParams();
                final SensorGetStateRequest message = new SensorGetStateRequest();
                // The type maps by ordinal into the cloud TypeEnum, like the other requests.
                message.setType(SensorGetStateRequest.TypeEnum.values()[type.ordinal()]);
                try {
                    meshRequestId = cloudSensorApi.getState(String.valueOf(MeshService.getInstance().getTenantId()), String.valueOf(MeshService.getInstance().getSiteId()), String.valueOf(MeshService.getInstance().getMeshId()), String.format("%d", deviceId), MeshService.getInstance().getApplicationCode(), 1, 1, message, new RequestSentCallback() {
                        @Override
                        public void onRequestSent(int status, int meshRequestId, ErrorResponse error) {
                        }
                    }, new SensorStateResponseCallback() {

                        @Override
                        public void onAckReceived(SensorStateResponse response, int status, int meshRequestId, ErrorResponse error) {
                            // Posts under the same message code and keys as setState, so the
                            // handler cannot tell the two replies apart by content.
                            if (response != null) {
                                Message msg = MeshService.getInstance().getHandler().obtainMessage(MeshConstants.MESSAGE_SENSOR_STATE);
                                Bundle args = new Bundle();
                                args.putInt("DEVICEID", response.getState().get(0).getDeviceId());
                                args.putInt("MESHREQUESTID", meshRequestId);
                                args.putInt("SENSORTYPE", response.getState().get(0).getType().ordinal());
                                args.putInt("REPEAT_INTERVAL", response.getState().get(0).getRepeatInterval());
                                msg.setData(args);
                                msg.sendToTarget();
                            } else {
                                // The notice uses the callback's meshRequestId.
                                MeshService.getInstance().postNoResponse(meshRequestId, MeshConstants.MESSAGE_SENSOR_STATE, error);
                            }
                        }
                    });
                } catch (ApiException e) {
                    throw new CloudApiException(e.getMessage());
                }
                return meshRequestId;
            default:
                throw new IllegalStateException("No bearer selected.");
        }
    }

    /**
     * Decodes a two-byte temperature value of the given sensor type; returns
     * null for other types.
     */
    static SensorValue decodeSensorValue(List<Integer> value, int sensorType) {
        // Stays null for any type other than the two temperatures below, and that null becomes the
        // posted parcelable.
        SensorValue sensorValue = null;
        // sensorType is compared as an ordinal, so callers pass the cloud enum's ordinal and rely
        // on it matching SensorType's order.
        if (SensorType.INTERNAL_AIR_TEMPERATURE.ordinal() == sensorType) {
            // Only the first two list entries are used, each cut to its low byte, so -56 and 200
            // both give 0xC8; a list with fewer than two entries throws IndexOutOfBoundsException.
            byte[] bytes = new byte[]{value.get(0).byteValue(), value.get(1).byteValue()};
            // The two bytes become a signed 16-bit value, so raw readings above 32767 come out
            // negative.
            short val = ByteUtils.readShort(bytes, 0, 2, true);
            // The raw value is scaled by this type's KELVIN_FACTOR before the value object is
            // built.
            float kelvin = (float) (val / InternalAirTemperature.KELVIN_FACTOR);
            sensorValue = new InternalAirTemperature(kelvin);
        } else if (SensorType.DESIRED_AIR_TEMPERATURE.ordinal() == sensorType) {
            // The same two-byte layout as the internal temperature is read here.
            byte[] bytes = new byte[]{value.get(0).byteValue(), value.get(1).byteValue()};
            short val = ByteUtils.readShort(bytes, 0, 2, true);
            // This branch scales with DesiredAirTemperature's own KELVIN_FACTOR.
            float kelvin = (float) (val / DesiredAirTemperature.KELVIN_FACTOR);
            sensorValue = new DesiredAirTemperature(kelvin);
        }

        // Null here means the type matched neither temperature branch.
        return sensorValue;
    }
}
