package com.calterex.internal.mesh_le;

/**
 * Firmware commands: request the firmware version of the specified device,
 * and tell it that a firmware update is required.
 */
public final class ConnectionCommands {
    /**
     * Requests the firmware version of the specified destination device.
     * @param destDeviceID Destination device ID
     */
	public static int requestFirmwareVersion(int destDeviceID) {
        BleMeshClient.checkDeviceId(destDeviceID);
		
		// Nine bytes, with the sequence byte at offset 8. The reply is matched on processor
		// response 121.
		Packet p = McpSession.getInstance().buildPacket(9, (byte) 120, 
				McpSession.getInstance().getLocalDeviceId(), destDeviceID);

        p.setByte(McpSession.getInstance().nextSequenceByte(), 8);
		
        return McpSession.getInstance().sendProcessorRequest(p, 121);
	}

    /**
     * Tells the specified destination device that a firmware update is required.
     * @param destDeviceID Destination device ID of the remote device.
     */
	public static void setFirmwareUpdateRequired(int destDeviceID) {
        BleMeshClient.checkDeviceId(destDeviceID);
		
		Packet p = McpSession.getInstance().buildPacket(9, (byte) 122, 
				McpSession.getInstance().getLocalDeviceId(), destDeviceID);

        p.setByte(McpSession.getInstance().nextSequenceByte(), 8);
		
        // The request id is discarded, so callers cannot cancel this request.
        McpSession.getInstance().sendProcessorRequest(p, 123);
	}
}
