package com.calterex.internal.mesh_le;

import android.os.Bundle;

/**
 * Handler that processes a packet and returns a packet.
 */
abstract class PacketHandler {
    /**
     * Processes a packet.
     *
     * @param r the packet to process.
     * @param b extra data for processing.
     * @return the resulting packet.
     */
    abstract Packet handlePacket(Packet r, Bundle b);
}
