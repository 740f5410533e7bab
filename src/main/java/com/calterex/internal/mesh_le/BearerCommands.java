/*
 * Builds bearer-configuration packets for one device and hands them to
 * McpSession.sendRequestWithOpcode, returning whatever that call returns. Each method checks the
 * device id, builds the packet with opcode byte -127 and writes its fields from offset 8. It then
 * puts a fresh sequence byte in the last slot.
 */
package com.calterex.internal.mesh_le;

public final class BearerCommands {
	public static int setBearerFlags(int destDeviceId, int bearerRelayActive, int bearerEnabled, int promiscuous) {
        BleMeshClient.checkDeviceId(destDeviceId);
		
		// Each flag occupies two bytes in the packet, so values outside 0..0xFFFF are rejected
		// before anything is built.
		if(bearerRelayActive < 0 || bearerRelayActive > 0xFFFF) {
			throw new IllegalArgumentException("bearerRelayActive is a 16-bit field.");
		}
		if(bearerEnabled < 0 || bearerEnabled > 0xFFFF) {
			throw new IllegalArgumentException("bearerEnabled is a 16-bit field.");
		}
		if(promiscuous < 0 || promiscuous > 0xFFFF) {
			throw new IllegalArgumentException("promiscuous is a 16-bit field.");
		}
		// The length 16 is 8 bytes before the payload, plus 1 selector byte, three 2-byte fields
		// and 1 sequence byte.
		Packet p = McpSession.getInstance().buildPacket(16, (byte) -127, 
								McpSession.getInstance().getLocalDeviceId(), destDeviceId);
		// Selector 0 at offset 8 marks a set, whereas sendBearerRequest writes 1 there.
		p.setByte((byte) 0, 8);
		p.putInt(bearerRelayActive, 9, 2, true);
		p.putInt(bearerEnabled, 11, 2, true);
		p.putInt(promiscuous, 13, 2, true);
		p.setByte(McpSession.getInstance().nextSequenceByte(), 15);
		
		return McpSession.getInstance().sendRequestWithOpcode(p, (byte) -127, (byte) 2);
	}
	
	public static int sendBearerRequest(int destDeviceID) {
        BleMeshClient.checkDeviceId(destDeviceID);
		// The length 10 is the 8 leading bytes plus the selector and the sequence byte.
		Packet p = McpSession.getInstance().buildPacket(10, (byte) -127, 
					McpSession.getInstance().getLocalDeviceId(), destDeviceID);
		p.setByte((byte) 1, 8);
		p.setByte(McpSession.getInstance().nextSequenceByte(), 9);
		return McpSession.getInstance().sendRequestWithOpcode(p, (byte) -127, (byte) 2);
	}
	
	public static int modelNumber = 11;
}
