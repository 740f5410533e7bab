package com.calterex.internal.mesh_le;

import com.calterex.ixteno.sensor.SensorValue;

public final class SensorApi {

    /**
     * Not read by any code in this class.
     */
    public static int defaultDelay = 4;
    public static int modelNumber = 4;

    public static int setSensorTypes(int targetDeviceId,
                                     SensorValue.SensorType sensorType1,
                                     SensorValue.SensorType sensorType2) {
        // Check device ID
        BleMeshClient.checkDeviceId(targetDeviceId);

        // Validate required and optional arguments
        if (sensorType1 == null) {
            throw new IllegalArgumentException("type1 cannot be null.");
        } else if (sensorType1 == SensorValue.SensorType.UNUSED_TYPE
                || (sensorType2 != null && sensorType2 == SensorValue.SensorType.UNUSED_TYPE)) {
            throw new IllegalArgumentException("Invalid sensor type.");
        }

        // Create SetSensorTypes packet
        int sensorType2Len;
        if (sensorType2 == null) {
            sensorType2Len = 0;
        } else {
            sensorType2Len = 2;
        }
        // 8 header bytes, 2 for type1, 2 for an optional type2, and 1 sequence byte; for example
        // 13 with two types and 11 with one.
        int len = 10 + sensorType2Len + 1;
        Packet packet = McpSession.getInstance().buildPacket(len, // pktLen
                (byte) 0x27, // opcode
                McpSession.getInstance().getLocalDeviceId(), // source
                targetDeviceId); // dstAddr

        // Sequence must be at least 20.
        if (packet.getSendsLeft() < 20) {
            packet.setSendsLeft(20);
        }

        // Add sensor types
        packet.putInt(sensorType1.ordinal(), 8, 2, true);
        if (sensorType2 != null) {
            packet.putInt(sensorType2.ordinal(), 10, 2, true);
        }

        // Add sequence
        packet.setByte(McpSession.getInstance().nextSequenceByte(), len - 1);

        // Queue packet
        return McpSession.getInstance().sendRequestWithState(packet, 8, null, 217);
    }

    public static int setSensorValues(int targetDeviceId,
                                      SensorValue value1,
                                      SensorValue value2,
                                      boolean sendAck) {
        // Check device ID
        BleMeshClient.checkDeviceId(targetDeviceId);

        // Validate required and optional arguments
        if (value1 == null) {
            throw new IllegalArgumentException("value1 cannot be null.");
        } else if (value1.getType() == SensorValue.SensorType.UNUSED_TYPE
                || (value2 != null && value2.getType() == SensorValue.SensorType.UNUSED_TYPE)) {
            throw new IllegalArgumentException("Invalid sensor type.");
        }

        // Create SetSensorValues packet
        int len = 10 + value1.getMaxValueSize() + (value2 == null ? 0 : 2 + value2.getMaxValueSize()) + (sendAck ? 1 : 0);
        Packet packet = McpSession.getInstance().buildPacket(len, // pktLen
                (sendAck ? (byte) 0x25 : (byte) 0x26), // opcode
                McpSession.getInstance().getLocalDeviceId(), // source
                targetDeviceId); // dstAddr

        // Sequence must be at least 20.
        if (packet.getSendsLeft() < 20) {
            packet.setSendsLeft(20);
        }

        // Add sensor value 1
        packet.putInt(value1.getType().ordinal(), 8, 2, true);
        // Exactly getMaxValueSize bytes are written for each value, which sets where type2 and the
        // sequence byte fall.
        packet.putInt(value1.getValue(), 10, value1.getMaxValueSize(), true);

        // Add sensor value 2 (when given)
        if (value2 != null) {
            packet.putInt(value2.getType().ordinal(), 10 + value1.getMaxValueSize(), 2, true);
            packet.putInt(value2.getValue(), 10 + value1.getMaxValueSize() + 2, value2.getMaxValueSize(), true);
        }

        // Add sequence
        if (sendAck) {
            // This offset is the last byte of the packet, len - 1, and is only present when
            // sendAck is true.
            packet.setByte(McpSession.getInstance().nextSequenceByte(), 10 + value1.getMaxValueSize() + (value2 == null ? 0 : value2.getMaxValueSize() + 2));

            // Queue packet
            return McpSession.getInstance().sendRequestWithState(packet, 8, null, 217);
        } else {
            McpSession.getInstance().routePacket(packet);

            return 0;
        }
    }

    /**
     * Unlike the other builders, this one does not reject UNUSED_TYPE.
     */
    public static int setSensorType(int targetDeviceId, SensorValue.SensorType firstType) {

        // Check device ID
        BleMeshClient.checkDeviceId(targetDeviceId);

        // Validate required and optional arguments
        if (firstType == null) {
            throw new IllegalArgumentException("firstType cannot be null.");
        }

        // Create SetSensorType packet
        Packet packet = McpSession.getInstance().buildPacket(11, // pktLen
                (byte) 0x20, // opcode
                McpSession.getInstance().getLocalDeviceId(), // source
                targetDeviceId); // dstAddr

        // Sequence must be at least 20.
        if (packet.getSendsLeft() < 20) {
            packet.setSendsLeft(20);
        }

        // Add sensor type
        packet.putInt(firstType.ordinal(), 8, 2, true);

        // Add sequence
        packet.putInt(McpSession.getInstance().nextSequenceByte(), 10, 1, true);

        // Queue packet
        return McpSession.getInstance().sendRequestWithState(packet, 9, null, 218);
    }

    public static int setSensorLevel(int targetDeviceId, SensorValue.SensorType sensorType, int sensorLevel) {
        // Check device ID
        BleMeshClient.checkDeviceId(targetDeviceId);

        // Validate required and optional arguments
        if (sensorType == null) {
            throw new IllegalArgumentException("sensorType cannot be null");
        } else if (sensorType == SensorValue.SensorType.UNUSED_TYPE) {
            throw new IllegalArgumentException("Invalid sensor type.");
        }

        // Create SetSensorLevel packet
        Packet packet = McpSession.getInstance().buildPacket(12, // pktLen
                (byte) 0x22, // opcode
                McpSession.getInstance().getLocalDeviceId(), // source
                targetDeviceId); // dstAddr

        // Sequence must be at least 20.
        if (packet.getSendsLeft() < 20) {
            packet.setSendsLeft(20);
        }

        // Add sensor type
        packet.putInt(sensorType.ordinal(), 8, 2, true);

        // Add sensor level
        packet.putInt(sensorLevel, 10, 1, true);

        // Add sequence
        packet.putInt(McpSession.getInstance().nextSequenceByte(), 11, 1, true);

        // Queue packet
        return McpSession.getInstance().sendProcessorRequest(packet, 0x24);
    }

    public static int requestSensorValue(int targetDeviceId,
                                         SensorValue.SensorType sensorType) {

        // Check device ID
        BleMeshClient.checkDeviceId(targetDeviceId);

        // Validate required and optional arguments
        if (sensorType == null) {
            throw new IllegalArgumentException("sensorType cannot be null");
        } else if (sensorType == SensorValue.SensorType.UNUSED_TYPE) {
            throw new IllegalArgumentException("Invalid sensor type.");
        }

        // Create RequestSensorValue packet
        Packet packet = McpSession.getInstance().buildPacket(11, // pktLen
                (byte) 0x23, // opcode
                McpSession.getInstance().getLocalDeviceId(), // source
                targetDeviceId); // dstAddr

        // Sequence must be at least 20.
        if (packet.getSendsLeft() < 20) {
            packet.setSendsLeft(20);
        }

        // Add sensor type
        packet.putInt(sensorType.ordinal(), 8, 2, true);

        // Add sequence
        packet.putInt(McpSession.getInstance().nextSequenceByte(), 10, 1, true);

        // Queue packet
        return McpSession.getInstance().sendProcessorRequest(packet, 0x24);
    }
}
