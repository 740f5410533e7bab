package com.calterex.internal.mesh_le;

public final class DeviceCommands {
	/*
	 * Request Device ID Messages
	 */
    /**
     * Send a get device id message to the destination ID.
     * @param destDeviceID The destination device ID.
     */
	public static int requestDeviceId(int destDeviceID) {
        BleMeshClient.checkDeviceId(destDeviceID);
		
		// The header plus a sequence byte at offset 8. The reply is matched on processor response
		// 10.
		Packet p = McpSession.getInstance().buildPacket(9, (byte) 9, 
				McpSession.getInstance().getLocalDeviceId(), destDeviceID);

        p.setByte(McpSession.getInstance().nextSequenceByte(), 8);
		
        return McpSession.getInstance().sendProcessorRequest(p, 10);
	}
	
	/*
	 * Request Device Information Messages
	 */
    /**
     * Enumeration for acceptable device info fields.
     */
	public static enum DeviceInfoField {
        UUID_LOW,
        UUID_HIGH,
        MODEL_LOW,
        MODEL_HIGH,
        VID_PID_VERSION,
        APPEARANCE,
        LAST_ETAG
	}

    /**
     * Send a get device information message to the destination ID.
     * @param destDeviceID The destination device ID
     * @param deviceInfoFormat Specified info format of type
     *                         DeviceInfoField
     */
	public static int requestDeviceInfo(int destDeviceID, DeviceInfoField deviceInfoFormat) {
        BleMeshClient.checkDeviceId(destDeviceID);
		
		Packet p = McpSession.getInstance().buildPacket(10, (byte) 11, 
				McpSession.getInstance().getLocalDeviceId(), destDeviceID);

        // The enum ordinal is sent as the field selector, so UUID_LOW is 0 and LAST_ETAG is 6.
        // Reordering or inserting constants changes the values sent.
        p.setByte((byte) deviceInfoFormat.ordinal(), 8);
        p.setByte(McpSession.getInstance().nextSequenceByte(), 9);
		
		// Handled by state 7 with expected client response 209, with no state data attached.
		return McpSession.getInstance().sendRequestWithState(p, 7, null, 209);
	}

	/*
	 * Reset Device Messages
	 */
    /**
     * Sends a reset device message to the specified destination
     * ID.
     * @param destDeviceID Destination device ID
     */
	public static void resetDevice(int destDeviceID) {
        BleMeshClient.checkDeviceId(destDeviceID);
		
		// Header only, with no sequence byte. It is routed without request tracking, so nothing is
		// returned.
		Packet p = McpSession.getInstance().buildPacket(8, (byte) 4, 
				McpSession.getInstance().getLocalDeviceId(), destDeviceID);

        McpSession.getInstance().routePacket(p);
	}
	
	/*
	 * Set Device Address Messages
	 */

	/**
	 * This command sends a message to a device, identified by its 64-bit UUID
	 * hash, to set its device id.
	 *
	 * @param destDeviceID Destination device ID
	 * @param uuidHash64 The device's 64-bit UUID hash
	 * @param newDeviceId New device id, between 1 and 65535
	 */
	public static void setDeviceId(int destDeviceID, long uuidHash64, int newDeviceId) {
        BleMeshClient.checkDeviceId(destDeviceID);

		// Zero is rejected, and the id must fit the two bytes written at offset 16.
		if(newDeviceId < 1 || newDeviceId > 65535) {
            throw new IllegalArgumentException(String.format("Device id out of range. Must be between 0x%4x and 0x%4x.", 1, 65535));
		}
		
		// 18 bytes: the little-endian UUID hash at offsets 8 to 15 and the new id at 16 and 17.
		// There is no sequence byte, and no reply is awaited.
		Packet p = McpSession.getInstance().buildPacket(18, (byte) 5, 
				McpSession.getInstance().getLocalDeviceId(), destDeviceID);

        p.putLong(uuidHash64 & ~0L, 8,
                8, true);
		p.putInt(newDeviceId, 16,
                2, true);
		
        McpSession.getInstance().routePacket(p);
	}
	
	/*
	 * Request Device Status Messages.
	 */
    /**
     * Send a get parameters message to the specified destination id.
     * @param destDeviceID Destination device ID
     */
	public static int requestParameters(int destDeviceID) {
        BleMeshClient.checkDeviceId(destDeviceID);
		
		// Expects processor response 8, the same code setTransmitParams waits for.
		Packet p = McpSession.getInstance().buildPacket(9, (byte) 7, 
				McpSession.getInstance().getLocalDeviceId(), destDeviceID);

        p.setByte(McpSession.getInstance().nextSequenceByte(), 8);
		
        return McpSession.getInstance().sendProcessorRequest(p, 8);
	}
	
	/*
	 * Set Transmit Parameters Messages.
	 */
	public static int setTransmitParams(int destDeviceID, int txInterval, int txDuration, int rxDutyCycle, int txPower, int ttl) {
        BleMeshClient.checkDeviceId(destDeviceID);
		
		// Each limit matches the field's width in the packet: two bytes for interval and duration,
		// one byte for the rest.
		if(txInterval < 0 || txInterval > 0xFFFF) {
			throw new IllegalArgumentException("txInterval parameter is out of range.");
		}
		if(txDuration < 0 || txDuration > 0xFFFF) {
			throw new IllegalArgumentException("txDuration parameter is out of range.");
		}
		if(rxDutyCycle < 0 || rxDutyCycle > 0xFF) {
			throw new IllegalArgumentException("rxDutyCycle parameter is out of range.");
		}
		if(txPower < 0 || txPower > 0xFF) {
			throw new IllegalArgumentException("txPower parameter is out of range.");
		}
		if(ttl < 0 || ttl > 0xFF) {
			throw new IllegalArgumentException("ttl parameter is out of range.");
		}
		Packet p = McpSession.getInstance().buildPacket(16, (byte) 6, 
							McpSession.getInstance().getLocalDeviceId(), destDeviceID);
		
        // Layout: interval at 8-9, duration at 10-11, duty cycle at 12, power at 13, ttl at 14 and
        // sequence at 15, all little-endian.
        p.putInt(txInterval, 8, 2, true);
        p.putInt(txDuration, 10, 2, true);
        p.putInt(rxDutyCycle, 12, 1, true);
        p.putInt(txPower, 13, 1, true);
        p.putInt(ttl, 14, 1, true);
        p.setByte(McpSession.getInstance().nextSequenceByte(), 15);
		
        return McpSession.getInstance().sendProcessorRequest(p, 8);
	}
}
