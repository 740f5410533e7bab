package com.calterex.internal.mesh_le;

import android.os.Bundle;

/**
 * Data stream sending commands class.  This provides methods
 * for sending data to a remote device, either as acknowledged
 * (segmented) data or as a single unacknowledged packet.
 */
public final class DataStreamCommands {
	public static int modelNumber = 8;

    /**
     * Sends a data stream to the specified destination ID.  If the
     * acknowledged flag is set to true, then the data length may
     * be any size greater than zero and up to 65535.  If the
     * acknowledged flag is set to false, then the maximum length
     * of the data payload is 10.
     * @param destDeviceID Destination ID of the device
     * @param data Data to send
     * @param acknowledged Set the acknowledge level of the data
     */
	public static int sendData(int destDeviceID, byte[] data, boolean acknowledged) {
        BleMeshClient.checkDeviceId(destDeviceID);
		// The unacknowledged limit is checked first. Empty data then fails the next check in both
		// modes.
		if(!acknowledged) {
			if(data.length > 10) {
				throw new IllegalArgumentException("For unacknowledged data, data length must be between zero and 10");
			}
		}
		if(data.length == 0 || data.length > 65535) {
			throw new IllegalArgumentException("Data length must be between zero and 65535");
		}
		// Only the acknowledged branch passes this bundle on; there the data travels as state
		// data, not inside the packet.
		Bundle b = new Bundle();
		b.putByteArray("DATASTREAM", data);
		b.putInt("DEVICEID", destDeviceID);
		
		if(acknowledged) {
			/* Segmented data */
			Packet p = McpSession.getInstance().buildPacket(10, 
                                    (byte) 112,
                                    McpSession.getInstance().getLocalDeviceId(),
                                    destDeviceID);
			// A 10-byte packet with two zero bytes at offset 8. It is handled by state 3 with
			// expected client response 212.
			p.putInt(0, 8, 2, true);
			return McpSession.getInstance().sendRequestWithState(p, 3, b, 
	                212);
		} else {
			/* Unsegmented data */
			int payloadLen = Math.min(data.length, 10);
            Packet p = McpSession.getInstance().buildPacket(payloadLen + 8,
                                    (byte) 115,
                                    McpSession.getInstance().getLocalDeviceId(),
                                    destDeviceID);
			p.putBytes(data, 0, 8, payloadLen, false);
            // Sent directly with no request tracking, so 0 is returned instead of a request id.
            McpSession.getInstance().routePacket(p);
			return 0;
		}
	}
}
