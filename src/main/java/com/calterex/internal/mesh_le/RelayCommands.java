package com.calterex.internal.mesh_le;

public final class RelayCommands {
    /**
     * Send the relay message to the specified device ID.
     * This enables or disables relaying on the specified device.
     * @param destDeviceId ID of the device to send the message to
     * @param enabled Set the enabled state of the device
     * @param duration Set the duration limit that the device is enabled
     */
    public static int sendWithDuration(int destDeviceId, boolean enabled, int duration) {
        BleMeshClient.checkDeviceId(destDeviceId);

        if(duration > 0xFFFF) {
            throw new IllegalArgumentException("Duration cannot be larger than 65535");
        }

        Packet p = McpSession.getInstance().buildPacket(13, (byte) -124, McpSession.getInstance().getLocalDeviceId(), destDeviceId);
        p.setByte((byte) 0, 8);
        p.setByte((byte)(enabled ? 1 : 0), 9);
        p.putInt(duration, 10, 2, true);
        p.setByte(McpSession.getInstance().nextSequenceByte(), 12);

        return McpSession.getInstance().sendRequestWithOpcode(p, (byte) -124, (byte) 1);
    }
}
