package com.calterex.ixteno;

import com.calterex.internal.mesh_le.ConnectionCommands;

/**
 * By using this model, host applications can address firmware running in the device informing the
 * software that the host requires a firmware update.
 *
 */
public class FirmwareModelApi {

    /**
     * The number of this model.
     */
    public static int MODEL_NUMBER = 9;

    /**
     * Allows the host to indicate to the addressed device that there is an updated version of
     * firmware.
     * 
     * NOTE : Method is not implemented for Cloud API.
     * 
     * @param deviceId Device ID to which this is to be sent.
     */
    public static void setUpdateRequired(int deviceId) {
        switch (MeshService.getInstance().getActiveBearer()) {
        case CLOUD:
            MeshService.getInstance().validateRestParams();
            // The settings are validated first, so an invalid setting is reported before the
            // not-implemented error.
            throw new CloudApiException("Method not implemented for Cloud API.");
        case BLUETOOTH:
            // This bearer calls ConnectionCommands.setFirmwareUpdateRequired with the device id.
            ConnectionCommands.setFirmwareUpdateRequired(deviceId);
            break;
        default:
            throw new IllegalStateException("No bearer selected.");
        }
        
    }

    /**
     * Gets the version information of the device having the given Device ID.
     *
     * NOTE : Method is not implemented for Cloud API.
     * 
     * @param deviceId Device ID to which this is to be sent.
     * @return The request id of this request.
     */
    public static int getVersionInfo(int deviceId)  {
        switch (MeshService.getInstance().getActiveBearer()) {
        case CLOUD:
            MeshService.getInstance().validateRestParams();
            // The settings are validated first, so an invalid setting is reported before the
            // not-implemented error.
            throw new CloudApiException("Method not implemented for Cloud API.");
        case BLUETOOTH:
            // This returns the request id from ConnectionCommands.requestFirmwareVersion.
            return ConnectionCommands.requestFirmwareVersion(deviceId);
        default:
            throw new IllegalStateException("No bearer selected.");
        }
    }

}
