package com.calterex.internal.mesh_le;

import com.calterex.ixteno.sensor.SensorValue;

/**
 * Static class provides access to sensor commands supported by a CSRmesh enabled device.
 * 
 */
public final class SensorCommands {

    public static int modelNumber = 5;

    /**
     * Sends a sensor value to a device or group.
     * 
     * @param deviceId Device ID or group ID for a CSRmesh compatible device.
     * @param value A sensor value which includes the type, value, and size (number of bytes).
     * @param useRetries To enable retries set this to true.
     * @return Unique handle for the request when retries are enabled, otherwise 0.
     * @throws IllegalArgumentException The value parameter is null or has an invalid type.
     */
    public static int sendSensorValue(int deviceId, SensorValue value, boolean useRetries) {
        Packet packet;

        BleMeshClient.checkDeviceId(deviceId);

        if (value == null) {
            // The message names "value1" although the parameter is called value.
            throw new IllegalArgumentException("value1 cannot be null.");
        }

        if (value.getType() == SensorValue.SensorType.UNUSED_TYPE) {
            throw new IllegalArgumentException("Invalid sensor type.");
        }

        // Layout: ten header bytes, then a two-byte type at offset 8, then the value from offset
        // 10. With a 4-byte value the size is 14, or 15 with retries.
        int packetSize = value.getMaxValueSize() + 10;

        if (useRetries) {
            // The extra byte after the value holds the sequence byte used to match
            // acknowledgements.
            ++packetSize;
        }

        // Opcode 51 is used with retries and 50 without.
        byte opCode
                = useRetries
                ? (byte) 51
                : (byte) 50;

        packet = McpSession.getInstance().buildPacket(packetSize, opCode,
                McpSession.getInstance().getLocalDeviceId(), deviceId);

        // Every sensor packet gets at least 20 transmissions, whatever the router default is.
        if (packet.getSendsLeft() < 20) {
            packet.setSendsLeft(20);
        }

        // The type is encoded as its enum ordinal, so reordering SensorType changes the wire
        // value.
        packet.putInt(value.getType().ordinal(), 8, 2, true);
        packet.putLong(value.getValue(), 10, value.getMaxValueSize(), true);

        if (useRetries) {
            packet.setByte(McpSession.getInstance().nextSequenceByte(),
                    value.getMaxValueSize() + 10);

            int handle = McpSession.getInstance().sendRequestWithState(packet, 10, null, 221);

            return handle;
        } else {
            // Without retries the packet is sent once and 0 is returned in place of a handle.
            McpSession.getInstance().routePacket(packet);
        }

        return 0;
    }

    /**
     * Requests the sensor type for a mesh device.
     * 
     * @param deviceId Device ID or group ID for a CSRmesh compatible device.
     * @param firstType Sensor type to request.
     * @return Sequence Return unique handle for the packet. This can be used to determine when the
     *             response packet has been received.
     * @throws IllegalArgumentException The firstType parameter cannot be null.
     */
    public static int requestSensorType(int deviceId, SensorValue.SensorType firstType) {
        Packet packet;

        BleMeshClient.checkDeviceId(deviceId);

        if (firstType == null) {
            throw new IllegalArgumentException("firstType cannot be null.");
        }

        // Eleven bytes: the header, a two-byte type at offset 8, and the sequence byte at offset
        // 10.
        packet = McpSession.getInstance().buildPacket(11, (byte) 48,
                McpSession.getInstance().getLocalDeviceId(), deviceId);

        if (packet.getSendsLeft() < 20) {
            packet.setSendsLeft(20);
        }

        packet.putInt(firstType.ordinal(), 8, 2, true);
        packet.putInt(McpSession.getInstance().nextSequenceByte(), 10, 1, false);

        int handle = McpSession.getInstance().sendRequestWithState(packet, 11, null, 220);

        return handle;
    }

    /**
     * Requests the sensor value of a specific sensor type from a mesh device.
     * 
     * @param deviceId Device ID or group ID for a CSRmesh compatible device.
     * @param type Sensor type to return.
     * @return Sequence Return unique handle for the packet. This can be used to determine when the
     *             response packet has been received.
     * @throws IllegalArgumentException Either the type parameter is null or exactly
     *            SensorType.UNUSED_TYPE.
     */
    public static int requestSensorValue(int deviceId, SensorValue.SensorType type) {
        Packet packet;

        BleMeshClient.checkDeviceId(deviceId);

        if (type == null) {
            throw new IllegalArgumentException("type cannot be null.");
        }

        if (type == SensorValue.SensorType.UNUSED_TYPE) {
            throw new IllegalArgumentException("Invalid sensor type.");
        }

        packet = McpSession.getInstance().buildPacket(11, (byte) 52,
                McpSession.getInstance().getLocalDeviceId(), deviceId);

        if (packet.getSendsLeft() < 20) {
            packet.setSendsLeft(20);
        }

        packet.putInt(type.ordinal(), 8, 2, true);
        packet.putInt(McpSession.getInstance().nextSequenceByte(), 10, 1, false);

        int handle = McpSession.getInstance().sendRequestWithState(packet, 10, null, 221);

        return handle;
    }
}
