/*
 * Builds a 10-byte battery-state request for one device and sends it with opcode byte -125 and
 * sub-opcode 1.
 */
package com.calterex.internal.mesh_le;

public final class StatusCommands {
	public static int requestBatteryState(int destDeviceId) {
        BleMeshClient.checkDeviceId(destDeviceId);
		
        Packet p = McpSession.getInstance().buildPacket(10, (byte) -125, McpSession.getInstance().getLocalDeviceId(), destDeviceId);
        // Offset 8 holds selector 0, and offset 9 a fresh sequence byte.
        p.setByte((byte) 0, 8);
        p.setByte(McpSession.getInstance().nextSequenceByte(), 9);

		return McpSession.getInstance().sendRequestWithOpcode(p, (byte) -125, (byte) 1);
	}
	
	public static int modelNumber = 13;
}
