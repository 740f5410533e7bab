package com.calterex.ixteno;

import android.os.Bundle;
import android.os.Message;

import com.calterex.internal.mesh.client.api.ApiException;
import com.calterex.internal.mesh.client.api.model.ConfigDeviceIdentifierResponse;
import com.calterex.internal.mesh.client.api.model.ConfigDeviceIdentifierResponseCallback;
import com.calterex.internal.mesh.client.api.model.ConfigGetInfoRequest;
import com.calterex.internal.mesh.client.api.model.ConfigInfo;
import com.calterex.internal.mesh.client.api.model.ConfigInfoResponse;
import com.calterex.internal.mesh.client.api.model.ConfigInfoResponseCallback;
import com.calterex.internal.mesh.client.api.model.ConfigParameters;
import com.calterex.internal.mesh.client.api.model.ConfigParametersResponse;
import com.calterex.internal.mesh.client.api.model.ConfigParametersResponseCallback;
import com.calterex.internal.mesh.client.api.model.ConfigSetDeviceIdentifierRequest;
import com.calterex.internal.mesh.client.api.model.ConfigSetParametersRequest;
import com.calterex.internal.mesh.client.api.model.ErrorResponse;
import com.calterex.internal.mesh.client.api.model.RequestSentCallback;
import com.calterex.internal.mesh_le.ByteUtils;
import com.calterex.internal.mesh_le.DeviceCommands;

import java.util.ArrayList;
import java.util.List;

/**
 * Manage basic device settings e.g. Get and Set Device Id as well as limited information about a device.
 *
 */
public class ConfigModelApi {

    /**
     * This is the internal cloud client, referred to by its full name because it shares its simple
     * name with this class.
     */
    private static final com.calterex.internal.mesh.client.api.ConfigModelApi configCloudApi = new com.calterex.internal.mesh.client.api.ConfigModelApi();

    /**
     * The number of this model.
     */
    public static int MODEL_NUMBER = 1;

    /**
     * Constants used to specify what information to request when calling {@link #getInfo getInfo}.
     */
    public static enum DeviceInfo {
        /**
         * The ordinal order matters here. getInfo maps these values by position onto both the
         * cloud InfoEnum and DeviceCommands.DeviceInfoField, so inserting or reordering constants
         * changes what is requested.
         */
        UUID_LOW, UUID_HIGH, MODEL_LOW, MODEL_HIGH, VID_PID_VERSION, APPEARANCE, LAST_ETAG
    }

    /**
     * Commands an untaken device on the network to ask for a host request such that it can be
     * assigned a Device ID.
     *
     * <p> With the Cloud bearer a response is sent with msg.what = 202 to the handler set by the
     * {@link com.calterex.ixteno.MeshService MeshService} class - in your own application. The handler
     * can extract this response using the {@link android.os.Message#getData Message.getData}
     * method:</p>
     *
     * <p><pre>
     * public void handleMessage(Message msg) {
     *     Bundle data = msg.getData();
     *     ...
     * }
     *
     * Bundle key and contained responses:</p>
     *
     * <p>DEVICEID : The device ID that responded.
     * <p> UUIDHASH64 : The 64-bit hash of the UUID at the responding device.</p>
     * <p> MESHREQUESTID : The value of the MESHREQUESTID field of the response.</p>
     *
     * @param deviceId Device ID to which this is to be sent.
     */
    public static void discoverDevice(int deviceId){
        // Each public method switches on the active bearer. Any bearer other than CLOUD or
        // BLUETOOTH ends in IllegalStateException.
        switch (MeshService.getInstance().getActiveBearer()) {
            case CLOUD:
                // The REST settings are validated before any cloud request is built, so an invalid
                // setting throws before anything is sent.
                MeshService.getInstance().validateRestParams();
                try{
                    // The ids are passed as decimal strings; for example, device 5 becomes "5".
                    configCloudApi.discoverDevice(String.valueOf(MeshService.getInstance().getTenantId()),String.valueOf(MeshService.getInstance().getSiteId()),String.valueOf(MeshService.getInstance().getMeshId()),String.format("%d", deviceId), MeshService.getInstance().getApplicationCode(),1, 1, 
                                                  new RequestSentCallback() {
                        
                        @Override
                        public void onRequestSent(int status, int requestId, ErrorResponse error) {

                        }
                    }, 
                    new ConfigDeviceIdentifierResponseCallback() {
                        
                        @Override
                        public void onAckReceived(ConfigDeviceIdentifierResponse response, int status, int requestId, ErrorResponse error) {
                            // Only the first device identifier in the response is reported.
                            if(response!=null)
                            {
                                Message m = MeshService.getInstance().getHandler().obtainMessage(MeshConstants.MESSAGE_DEVICE_ID);
                                Bundle deviceInfo = new Bundle();
                                deviceInfo.putInt("DEVICEID", response.getDeviceIdentifier().get(0).getDeviceId());
                                // The hash list is packed into bytes and read as an 8-byte long
                                // using the same flag as the other reads in this class.
                                deviceInfo.putLong("UUIDHASH64", ByteUtils.readLong(toByteArray(response.getDeviceIdentifier().get(0).getDeviceHash()), 0, 8, true));
                                deviceInfo.putInt("MESHREQUESTID", requestId);
                                m.setData(deviceInfo);
                                
                                m.sendToTarget();
                            }
                            else
                            {
                                MeshService.getInstance().postNoResponse(requestId, MeshConstants.MESSAGE_DEVICE_ID, error);
                            }
                        }
                    });
                }catch(ApiException e){
                    throw new CloudApiException(e.getMessage());
                }
                break;            
            case BLUETOOTH:
                // The Bluetooth bearer sends nothing here because the command after the switch
                // covers it.
                break;
            default:
                throw new IllegalStateException("No bearer selected.");
        }
        // sent for both bearers
        DeviceCommands.requestDeviceId(deviceId);
    }

    /**
     * Gets the information about a device.
     *
     * <p> With the Cloud bearer a response is sent with msg.what = 209 to the handler set by
     * the {@link com.calterex.ixteno.MeshService MeshService} class - in your own application.
     * The handler can extract this response using the
     * {@link android.os.Message#getData Message.getData} method.</p>
     *
     * <p><pre>
     * public void handleMessage(Message msg) {
     *     Bundle data = msg.getData();
     *     ...
     * }
     *
     * The DEVICEID field is the device ID the message is coming from, DEVICEINFO the kind of
     * information and MESHREQUESTID the request id of the response. The value is in DEVICEINFORMATION,
     * or in VIDINFORMATION, PIDINFORMATION and VERSIONINFORMATION for VID_PID_VERSION.</p>
     *
     * @param deviceId  Device ID to which this is to be sent.
     * @param info Information to be retrieved from the target device. To retrieve more than one piece
     * of information at a time, repeat the
     * call for each piece of information expected.
     * @return The request id of this request.
     * @throws CloudApiException if an error is returned when calling this method; an invalid Cloud API setting throws IllegalArgumentException.
     */
    public static int getInfo(int deviceId, DeviceInfo info) {
        switch (MeshService.getInstance().getActiveBearer()) {
        case CLOUD:
            MeshService.getInstance().validateRestParams();
            ConfigGetInfoRequest infoRequest = new ConfigGetInfoRequest();
            // The cloud enum is picked by the ordinal of info, so the two enums must list their
            // values in the same order.
            infoRequest.setInfo(com.calterex.internal.mesh.client.api.model.ConfigGetInfoRequest.InfoEnum.values()[info.ordinal()]);
            try{
            // On success this returns from the cloud branch. The catch always throws, so control
            // never reaches the BLUETOOTH case from here.
            return configCloudApi.getInfo(String.valueOf(MeshService.getInstance().getTenantId()),String.valueOf(MeshService.getInstance().getSiteId()),String.valueOf(MeshService.getInstance().getMeshId()),String.format("%d", deviceId), MeshService.getInstance().getApplicationCode(),1, 1,
                                                             infoRequest, new RequestSentCallback() {
                
                @Override
                public void onRequestSent(int status, int requestId, ErrorResponse error) {

                }
            }, 
            new ConfigInfoResponseCallback() {
                
                @Override
                public void onAckReceived(ConfigInfoResponse response, int status, int requestId, ErrorResponse error) {
                    if(response!=null)
                    {
                        Message m = MeshService.getInstance().getHandler().obtainMessage(MeshConstants.MESSAGE_CONFIG_DEVICE_INFO);
                        Bundle deviceInfo = new Bundle();
                        deviceInfo.putInt("DEVICEID", response.getInfo().get(0).getDeviceId());
                        deviceInfo.putInt("MESHREQUESTID", requestId);
                        // DEVICEINFO holds the ordinal of the info kind in the response, which may
                        // differ from the kind that was asked for.
                        deviceInfo.putInt("DEVICEINFO", response.getInfo().get(0).getInfo().ordinal());
                        ConfigInfo info = response.getInfo().get(0);
                        byte[] value = toByteArray(info.getInformation());
                        // The response kind is mapped back to DeviceInfo by ordinal, which again
                        // relies on the two enums keeping the same order.
                        switch (DeviceInfo.values()[info.getInfo().ordinal()]) {
                            case UUID_LOW:
                            case UUID_HIGH:
                                // UUID halves are read as 8-byte longs.
                                deviceInfo.putLong("DEVICEINFORMATION", ByteUtils.readLong(value, 0, 8,true));
                                break;
                            case MODEL_LOW:
                            case MODEL_HIGH:
                                // Model halves are read as 8-byte longs.
                                deviceInfo.putLong("DEVICEINFORMATION", ByteUtils.readLong(value, 0, 8, true));
                                break;
                            case VID_PID_VERSION:
                                // VID is read from the first 2 bytes and PID from the next 2.
                                int vid = ByteUtils.readInt(value, 0, 2, true);
                                int pid = ByteUtils.readInt(value, 2, 2, true);
                                byte[] version = new byte[4];
                                // The version follows the PID, in bytes 4 to 7.
                                System.arraycopy(value, 4, version, 0, 4);

                                deviceInfo.putInt("VIDINFORMATION", vid);
                                deviceInfo.putInt("PIDINFORMATION", pid);
                                deviceInfo.putByteArray("VERSIONINFORMATION", version);
                                break;
                            case APPEARANCE:
                                // Appearance is read from the first 3 bytes only.
                                deviceInfo.putLong("DEVICEINFORMATION", (ByteUtils.readLong(value, 0, 3, true)));
                                break;
                            case LAST_ETAG:
                                deviceInfo.putLong("DEVICEINFORMATION", (ByteUtils.readLong(value, 0, 8, true)));
                                break;
                         }
                        m.setData(deviceInfo);
                        
                        m.sendToTarget();
                    }
                    else
                    {
                        MeshService.getInstance().postNoResponse(requestId, MeshConstants.MESSAGE_CONFIG_DEVICE_INFO, error);
                    }
                }
            });}catch(ApiException e){
                throw new CloudApiException(e.getMessage());
            }
        case BLUETOOTH:
            // DeviceInfoField is also chosen by the ordinal of info, so it must stay aligned with
            // DeviceInfo.
            return DeviceCommands.requestDeviceInfo(deviceId, DeviceCommands.DeviceInfoField.values()[info.ordinal()]);
        default:
            throw new IllegalStateException("No bearer selected.");
    }
    }

    /**
     * Resets a device, such that its address is removed and the device must be re-inducted into the
     * mesh.
     *
     * @param deviceId Device ID to which this is to be sent.
     */
    public static void resetDevice(int deviceId){
        switch (MeshService.getInstance().getActiveBearer()) {
            case CLOUD:
                MeshService.getInstance().validateRestParams();
                try{
                    // The reset request takes one numeric argument fewer than the other calls and
                    // registers only a send callback, so no message reaches the handler for it.
                    configCloudApi.resetDevice(String.valueOf(MeshService.getInstance().getTenantId()),String.valueOf(MeshService.getInstance().getSiteId()),String.valueOf(MeshService.getInstance().getMeshId()),String.format("%d", deviceId), MeshService.getInstance().getApplicationCode(),1,  
                                               new RequestSentCallback() {
                        
                        @Override
                        public void onRequestSent(int status, int requestId, ErrorResponse error) {
                        }
                    });
                }catch(ApiException e){
                    throw new CloudApiException(e.getMessage());
                }
                break;
            case BLUETOOTH:
                // With the Bluetooth bearer, the reset is sent only over Bluetooth.
                DeviceCommands.resetDevice(deviceId);
                break;
            default:
                throw new IllegalStateException("No bearer selected.");
        }  
    }

    /**
     * Sets the device ID, and hence the address of, a device.
     *
     * <p>The Set Device ID command is sent using the hash of the device's UUID
     * instead of its address.</p>
     *
     * @param currentDeviceId Current ID of the device the request is addressed to.
     * @param uuidHash 64-bit hash of the UUID of the target node.
     * @param deviceId New device address to assign.
     *
     * @throws CloudApiException if an error is returned when calling this method; an invalid Cloud API setting throws IllegalArgumentException.
     */
    public static void setDeviceId(int currentDeviceId, long uuidHash, int deviceId) {
        switch (MeshService.getInstance().getActiveBearer()) {
            case CLOUD:
                MeshService.getInstance().validateRestParams();
                try{
                        ConfigSetDeviceIdentifierRequest request = new ConfigSetDeviceIdentifierRequest();
                        request.setDeviceId(deviceId);
                        List<Integer> hash = new ArrayList<>();
                        // bitOffset is the bit offset of the byte being extracted; it grows by 8 on
                        // each pass.
                        long bitOffset =0;
                        // split the 64-bit hash into eight bytes, least significant first
                        for(int i=0;i<8;i++){
                            // The mask isolates one byte and the shift brings it down to the low
                            // bits. For uuidHash 0x0102 the list becomes [0x02, 0x01, 0, 0, 0, 0,
                            // 0, 0]. The final 0xFF mask also drops the sign bits copied in when
                            // the top byte is shifted.
                            hash.add((int) (0xFFL & (((0xFFL << bitOffset) & uuidHash) >> bitOffset)));
                            bitOffset +=8;
                        }
                        request.setDeviceHash(hash);
                        // The cloud request is addressed by currentDeviceId; the new id travels inside
                        // the request body.
                        configCloudApi.setDeviceIdentifier(String.valueOf(MeshService.getInstance().getTenantId()),String.valueOf(MeshService.getInstance().getSiteId()),String.valueOf(MeshService.getInstance().getMeshId()),String.format("%d", currentDeviceId), MeshService.getInstance().getApplicationCode(),1, 1, 
                                                           request, 
                                                           new RequestSentCallback() {
                            
                            @Override
                            public void onRequestSent(int status, int requestId, ErrorResponse error) {
                                
                            }
                        }, 
                        new ConfigDeviceIdentifierResponseCallback() {

                            @Override
                            public void onAckReceived(ConfigDeviceIdentifierResponse response, int status, int requestId, ErrorResponse error) {
                            }
                        });
                }catch(ApiException e){
                    throw new CloudApiException(e.getMessage());
                }
                break;
            case BLUETOOTH:
                break;
            default:
                throw new IllegalStateException("No bearer selected.");
        }
        // sent for both bearers
        DeviceCommands.setDeviceId(currentDeviceId, uuidHash, deviceId);
    }

    /**
     * Obtains the transmit parameters of the targeted device (TxInterval, TxDuration, RxDutyCycle,
     * Transmit Power, TTL).
     *
     * <p> With the Cloud bearer a response is sent with msg.what = 227 to the handler set by the
     * {@link com.calterex.ixteno.MeshService MeshService} class - in your own application. Its Bundle holds
     * DEVICEID, TXINTERVAL, TXDURATION, RXDUTYCYCLE, TXPOWER, TTL and MESHREQUESTID.</p>
     *
     * @param deviceId Device ID to which this is to be sent.
     * @return The request id of this request.
     */
    public static int getParameters(int deviceId) {
        switch (MeshService.getInstance().getActiveBearer()) {
        case CLOUD:
            MeshService.getInstance().validateRestParams();
            try{
                // The return value comes from the cloud call; the parameters arrive later as
                // message 227.
                return configCloudApi.getParameters(String.valueOf(MeshService.getInstance().getTenantId()),String.valueOf(MeshService.getInstance().getSiteId()),String.valueOf(MeshService.getInstance().getMeshId()),String.format("%d", deviceId), MeshService.getInstance().getApplicationCode(),1, 1,
                                                    new RequestSentCallback() {
                    
                    @Override
                    public void onRequestSent(int status, int requestId, ErrorResponse error) {
                    }
                }, 
                new ConfigParametersResponseCallback() {
                    
                    @Override
                    public void onAckReceived(ConfigParametersResponse response, int status, int requestId, ErrorResponse error) {
                        if(response!=null)
                        {
                            Message m = MeshService.getInstance().getHandler().obtainMessage(MeshConstants.MESSAGE_PARAMETERS);
                            Bundle deviceStatus = new Bundle();
                            // Only the first entry of the parameter list is reported.
                            ConfigParameters parameters = response.getParameters().get(0);
                            deviceStatus.putInt("DEVICEID", response.getParameters().get(0).getDeviceId());
                            deviceStatus.putInt("TXINTERVAL", parameters.getTxInterval());
                            deviceStatus.putInt("TXDURATION", parameters.getTxDuration());
                            deviceStatus.putInt("RXDUTYCYCLE", parameters.getRxDutyCycle());
                            deviceStatus.putInt("TXPOWER", parameters.getTxPower());
                            deviceStatus.putInt("TTL", parameters.getttl());
                            deviceStatus.putInt("MESHREQUESTID", requestId);
                            m.setData(deviceStatus);
                            m.sendToTarget();
                        }
                        else
                        {
                            MeshService.getInstance().postNoResponse(requestId, MeshConstants.MESSAGE_PARAMETERS, error);
                        }
                    }
                });
            }catch(ApiException e){
                throw new CloudApiException(e.getMessage());
            }
        case BLUETOOTH:
            // With the Bluetooth bearer, the status request is sent only over Bluetooth.
            return DeviceCommands.requestParameters(deviceId);
        default:
            throw new IllegalStateException("No bearer selected.");
    }
    }

    /**
     * Sets the configuration parameters of a target device - Transmission Interval, Transmission
     * Duration, RX Duty Cycle, TX Power and TTL.
     *
     * <p> With the Cloud bearer the resulting parameters are sent with msg.what = 227 to the handler
     * set by the {@link com.calterex.ixteno.MeshService MeshService} class.</p>
     *
     * @param deviceId Device ID to which this is to be sent.
     * @param txInterval Sets the new transmission interval for the device.
     * @param txDuration Sets the new transmission duration for the device.
     * @param rxDutyCycle Sets the new receive duty cycle for the device.
     * @param txPower Sets the new transmission power for the device.
     * @param timeToLive New default TTL value.
     * @return The request id of this request.
     *
     * @throws CloudApiException if an error is returned when calling this method; an invalid Cloud API setting throws IllegalArgumentException.
     */
    public static int setParameters(int deviceId, int txInterval, int txDuration, int rxDutyCycle,
    		int txPower, int timeToLive){
        switch (MeshService.getInstance().getActiveBearer()) {
            case CLOUD:
                MeshService.getInstance().validateRestParams();
                try {
                        ConfigSetParametersRequest request = new ConfigSetParametersRequest();
                        request.setTxInterval(txInterval);
                        request.setTxDuration(txDuration);
                        request.setRxDutyCycle(rxDutyCycle);
                        request.setTxPower(txPower);
                        request.setTimeToLive(timeToLive);
                        
                        // On success this returns from the cloud branch. The catch always throws,
                        // so the BLUETOOTH case is never reached from here.
                        return configCloudApi.setParameters(String.valueOf(MeshService.getInstance().getTenantId()),String.valueOf(MeshService.getInstance().getSiteId()),String.valueOf(MeshService.getInstance().getMeshId()),String.format("%d", deviceId), MeshService.getInstance().getApplicationCode(), 1, 1, 
                                                            request, new RequestSentCallback() {
                            
                            @Override
                            public void onRequestSent(int status, int requestId, ErrorResponse error) {
                            }
                        }, 
                        new ConfigParametersResponseCallback() {
                            
                            @Override
                            public void onAckReceived(ConfigParametersResponse response, int status, int requestId, ErrorResponse error) {
                                if (response == null) {
                                    MeshService.getInstance().postNoResponse(requestId, MeshConstants.MESSAGE_PARAMETERS, error);
                                    return;
                                }
                                Message m = MeshService.getInstance().getHandler().obtainMessage(MeshConstants.MESSAGE_PARAMETERS);
                                Bundle deviceStatus = new Bundle();
                                // The 227 message reports the values in the response, which may
                                // differ from those requested.
                                ConfigParameters parameters = response.getParameters().get(0);
                                deviceStatus.putInt("DEVICEID", parameters.getDeviceId());
                                deviceStatus.putInt("TXINTERVAL", parameters.getTxInterval());
                                deviceStatus.putInt("TXDURATION", parameters.getTxDuration());
                                deviceStatus.putInt("RXDUTYCYCLE", parameters.getRxDutyCycle());
                                deviceStatus.putInt("TXPOWER", parameters.getTxPower());
                                deviceStatus.putInt("TTL", parameters.getttl());
                                deviceStatus.putInt("MESHREQUESTID", requestId);
                                m.setData(deviceStatus);
                                m.sendToTarget();
                            }
                        });
                } catch (ApiException e) {
                    throw new CloudApiException(e.getMessage());
                }
            case BLUETOOTH:
                // The argument order here matches the public parameter order.
                return DeviceCommands.setTransmitParams(deviceId, txInterval, txDuration, rxDutyCycle,txPower,timeToLive);
            default:
                throw new IllegalStateException("No bearer selected.");
        } 
    }

    /**
     * Each element is cut to its low 8 bits, so 255 becomes (byte)-1. An empty list gives an empty
     * array.
     */
    private static byte[] toByteArray(List<Integer> data) {
        byte[] hash = new byte[data.size()];
        int p = 0;
        for (Integer b : data) {
            hash[p++] = b.byteValue();
        }
        return hash;
    }
}
