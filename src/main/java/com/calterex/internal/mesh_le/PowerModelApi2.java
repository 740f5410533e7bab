package com.calterex.internal.mesh_le;

import android.util.Log;

import com.calterex.ixteno.PowerState;

public final class PowerModelApi2 {
    public static int setPowerState(int deviceId, PowerState powerState, boolean sendAck) {
        // powerState is dereferenced here, so null throws a NullPointerException before the device
        // id is checked.
        Log.d("PowerModelApi", String.format("deviceId: 0x%x, state:%s", deviceId, powerState.toString()));
        // Check device ID
        BleMeshClient.checkDeviceId(deviceId);
        // The acknowledged form is one byte longer (0x0B) because it ends with a sequence byte at
        // offset 10, which the reply is matched against.
        if (sendAck) {
            Packet packet = McpSession.getInstance().buildPacket(0x0B, // pktLen
                    (byte) 0x89, // opcode
                    McpSession.getInstance().getLocalDeviceId(), // source
                    deviceId); // dstAddr

            // Add subOpcode
            packet.setByte((byte) 0x01, 8);

            // Add power state
            packet.setByte((byte) powerState.ordinal(), 9);

            // Add sequence
            packet.setByte(McpSession.getInstance().nextSequenceByte(), 10);

            // Queue packet
            return McpSession.getInstance().sendRequestWithOpcode(packet, (byte) 0x89, (byte) 0x05);
        } else {
            // The unacknowledged form has no trailing sequence byte, so it is 0x0A long; it
            // returns 0 without waiting.
            Packet packet = McpSession.getInstance().buildPacket(0x0A, // pktLen
                    (byte) 0x89, // opcode
                    McpSession.getInstance().getLocalDeviceId(), // source
                    deviceId); // dstAddr

            // Add subOpcode
            packet.setByte((byte) 0x00, 8);

            // Add power state
            packet.setByte((byte) powerState.ordinal(), 9);

            // Queue packet
            McpSession.getInstance().routePacket(packet);

            // 0 means only that the packet was queued; no reply is expected.
            return 0;
        }
    }

    public static int queryPowerState(int deviceId) {
        // Check device ID
        BleMeshClient.checkDeviceId(deviceId);

        // Sub-opcode 0x04 with a sequence byte at 9; the reply is matched on opcode 0x89 and 0x05,
        // as in the acknowledged setPowerState.
        Packet packet = McpSession.getInstance().buildPacket(0x0A, // pktLen
                (byte) 0x89, // opcode
                McpSession.getInstance().getLocalDeviceId(), // source
                deviceId); // dstAddr

        // Add subOpcode
        packet.setByte((byte) 0x04, 8);

        // Add sequence
        packet.setByte(McpSession.getInstance().nextSequenceByte(), 9);

        // Queue packet
        return McpSession.getInstance().sendRequestWithOpcode(packet, (byte) 0x89, (byte) 0x05);
    }

    public static int toggleState(int deviceId, boolean acknowledged) {
        // Check device ID
        BleMeshClient.checkDeviceId(deviceId);


        if (acknowledged) {
            Packet packet = McpSession.getInstance().buildPacket(0x0A, // pktLen
                    (byte) 0x89, // opcode
                    McpSession.getInstance().getLocalDeviceId(), // source
                    deviceId); // dstAddr

            // Add subOpcode
            packet.setByte((byte) 0x03, 8);

            // Add sequence
            packet.setByte(McpSession.getInstance().nextSequenceByte(), 9);

            // Queue packet
            return McpSession.getInstance().sendRequestWithOpcode(packet, (byte) 0x89, (byte) 0x05);
        } else {
            // Without acknowledgement the packet is 9 bytes with no sequence byte and gets no
            // response.
            Packet packet = McpSession.getInstance().buildPacket(0x09, // pktLen
                    (byte) 0x89, // opcode
                    McpSession.getInstance().getLocalDeviceId(), // source
                    deviceId); // dstAddr

            // Add subOpcode
            packet.setByte((byte) 0x02, 8);

            // Queue packet
            McpSession.getInstance().routePacket(packet);

            return 0;
        }
    }
}
