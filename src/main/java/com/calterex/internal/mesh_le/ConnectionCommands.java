package com.calterex.internal.mesh_le;

/**
 * Commands related to connections.  This includes being able to request
 * connection state of the specified device, and also to disconnect
 * connections of a specified device.
 */
public final class ConnectionCommands {
    /**
     * Requests connection state information for the specified destination
     * device.
     * @param destDeviceID Destination device ID
     */
	public static int requestConnectionState(int destDeviceID) {
        BleMeshClient.checkDeviceId(destDeviceID);
		
		Packet p = McpSession.getInstance().buildPacket(9, (byte) 120, 
				McpSession.getInstance().getLocalDeviceId(), destDeviceID);

        p.setByte(McpSession.getInstance().nextSequenceByte(), 8);
		
        return McpSession.getInstance().sendProcessorRequest(p, 121);
	}

    /**
     * Sends a disconnect request to the specified destination device ID.
     * @param destDeviceID Destination device ID of the remote device.
     */
	public static void disconnect(int destDeviceID) {
        BleMeshClient.checkDeviceId(destDeviceID);
		
		Packet p = McpSession.getInstance().buildPacket(9, (byte) 122, 
				McpSession.getInstance().getLocalDeviceId(), destDeviceID);

        p.setByte(McpSession.getInstance().nextSequenceByte(), 8);
		
        McpSession.getInstance().sendProcessorRequest(p, 123);
	}
}
