package com.calterex.internal.mesh_le;

public final class DataApi {
    public static int sendPing(int targetDeviceId, byte[] dataBytes, byte responseTtl) {
        // Check device ID
        BleMeshClient.checkDeviceId(targetDeviceId);

        // Validate required and optional arguments
        if (dataBytes == null
                || dataBytes.length == 0
                || dataBytes.length > 4) {
            throw new IllegalArgumentException("Invalid data field.");
        }

        // Create Data packet
        Packet packet = McpSession.getInstance().buildPacket(
                14, // pktLen
                (byte) 0x82, // opcode
                McpSession.getInstance().getLocalDeviceId(), // source
                targetDeviceId); // dstAddr

        // Add sub-opcode (ping request)
        packet.setByte((byte) 0x00, 8);

        // Add data
        int dataPadding = 9;
        // Data goes in bytes 9..12; shorter data leaves the rest as they were, and byte 13 holds
        // the response TTL, giving the 14-byte length.
        packet.putBytes(dataBytes, 0, dataPadding, Math.min(dataBytes.length, 4), true);

        // Add the response TTL
        packet.setByte(responseTtl, 13);

        // Queue packet
        return McpSession.getInstance().sendRequestWithOpcode(packet, (byte) 0x82, (byte) 1);
    }
}
