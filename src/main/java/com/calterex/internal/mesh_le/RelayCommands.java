package com.calterex.internal.mesh_le;

public final class RelayCommands {
    /**
     * Send the attention message to the specified device ID.
     * This makes the specified device attract attention, or stop.
     * @param destDeviceId ID of the device to send the message to
     * @param attractAttention Whether the device attracts attention
     * @param duration Set the duration limit that the device attracts attention
     */
    public static int setAttentionState(int destDeviceId, boolean attractAttention, int duration) {
        BleMeshClient.checkDeviceId(destDeviceId);

        if(duration > 0xFFFF) {
            throw new IllegalArgumentException("Duration cannot be larger than 65535");
        }

        // 13 bytes: sub-command 0 at 8, the flag at 9, the little-endian duration at 10-11 and the
        // sequence byte at 12. The reply is matched on key 0x8401.
        Packet p = McpSession.getInstance().buildPacket(13, (byte) -124, McpSession.getInstance().getLocalDeviceId(), destDeviceId);
        p.setByte((byte) 0, 8);
        p.setByte((byte)(attractAttention ? 1 : 0), 9);
        p.putInt(duration, 10, 2, true);
        p.setByte(McpSession.getInstance().nextSequenceByte(), 12);

        return McpSession.getInstance().sendRequestWithOpcode(p, (byte) -124, (byte) 1);
    }
}
