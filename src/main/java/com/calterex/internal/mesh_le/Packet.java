package com.calterex.internal.mesh_le;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.concurrent.atomic.AtomicLong;

/**
 * A packet class for transferring packet data through a Bundle
 * with convenience methods for reading and writing the packet buffer.
 *
 */
final class Packet implements Parcelable {

    /**
     * Message type identifier.
     */
    protected enum MessageType {
        UNKNOWN,
        MTL,
        MASP,
        MCP
    }

    private MessageType type;
    private int sendsLeft;
    private long resendDelayMs;
    private long id;
    private int rssi;
    private int ttl;
    private byte[] data;

    /**
     * Shared across all packets so each constructed packet gets a distinct id, starting at 1.
     */
    private static AtomicLong idCounter = new AtomicLong( 0 );

    /**
     * Zero-filled buffer of the given length; the retry budget and resend delay are taken from the
     * router's current settings.
     */
    Packet(MessageType packetType, int length) {
        type = packetType;
        data = new byte[length];
        sendsLeft = PacketRouter.getInstance().getRetryCount();
        resendDelayMs = PacketRouter.getInstance().getTimeoutMillis();
        rssi = 0;
        id = idCounter.incrementAndGet();
    }

    /**
     * Copies the bytes, so later changes to the caller's array do not reach the packet.
     */
    Packet(MessageType packetType, byte[] bytes, int rssi) {
        type = packetType;
        data = new byte[bytes.length];
        System.arraycopy(bytes, 0, data, 0, bytes.length);
        sendsLeft = PacketRouter.getInstance().getRetryCount();
        resendDelayMs = PacketRouter.getInstance().getTimeoutMillis();
        this.rssi = rssi;
        id = idCounter.incrementAndGet();
    }

    /**
     * Keeps the caller's id instead of drawing a new one, so a rebuilt packet can be matched to
     * the original.
     */
    Packet(MessageType packetType, byte[] bytes, int rssi, byte ttl, long packetId) {
        type = packetType;
        data = new byte[bytes.length];
        System.arraycopy(bytes, 0, data, 0, bytes.length);
        sendsLeft = PacketRouter.getInstance().getRetryCount();
        resendDelayMs = PacketRouter.getInstance().getTimeoutMillis();
        this.rssi = rssi;
        this.ttl = ttl;
        id = packetId;
    }

    /**
     * Fields must be read in exactly the order writeToParcel writes them. The TTL is not written,
     * so a parcelled packet comes back with TTL 0.
     */
    Packet(Parcel in) {
        int packetType = in.readInt();
        // The ordinal must be a valid MessageType index; an unknown value throws.
        type = MessageType.values()[packetType];
        data = in.createByteArray();
        sendsLeft = in.readInt();
        resendDelayMs = in.readLong();
        rssi = in.readInt();
        id = in.readLong();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Stores the enum ordinal, so reordering MessageType changes how parcelled packets are
        // read.
        dest.writeInt(type.ordinal());
        dest.writeByteArray(data);
        dest.writeInt(sendsLeft);
        dest.writeLong(resendDelayMs);
        dest.writeInt(rssi);
        dest.writeLong(id);
    }

    static final Parcelable.Creator<Packet> CREATOR
            = new Parcelable.Creator() {

        @Override
        public Packet createFromParcel(Parcel in) {
            return fromParcel(in);
        }

        @Override
        public Packet[] newArray(int size) {
            return newPacketArray(size);
        }

        public Packet fromParcel(Parcel in) {
            return new Packet(in);
        }

        public Packet[] newPacketArray(int size) {
            return new Packet[size];
        }
    };

    /**
     * Return the packet type.
     *
     * @return The packet type.
     */
    MessageType getType() {
        return type;
    }

    /**
     * Return the remaining retransmission count of the packet
     *
     * @return The remaining retransmission count
     */
    int getSendsLeft() {
        return sendsLeft;
    }

    /**
     * Set the remaining retransmission count of the packet
     *
     * @param sendsLeft The remaining retransmission count
     */
    void setSendsLeft(int sendsLeft) {
        this.sendsLeft = sendsLeft;
    }

    /**
     * Return the delay before the packet is resent
     *
     * @return The resend delay in milliseconds
     */
    long getResendDelayMs() {
        return resendDelayMs;
    }

    /**
     * Return the RSSI the packet was received with.
     *
     * @return The RSSI
     */
    int getRssi() {
        return rssi;
    }

    /**
     * Return the TTL the packet was received with.
     *
     * @return The TTL
     */
    int getTtl() {
        return ttl;
    }

    /**
     * Return the packet id.
     *
     * @return The packet id
     */
    long getId() {
        return id;
    }

    /**
     * Decrement the packet's remaining retransmission count.
     *
     * @return The remaining retransmission count
     */
    int decrementSendsLeft() {
        // Never goes below zero, so repeated calls at zero keep returning 0.
        if (sendsLeft > 0) {
            --sendsLeft;
        }

        return sendsLeft;
    }

    /**
     * Determine the length of the packet byte array.
     *
     * @return The length of the packet.
     */
    int getLength() {
        return data.length;
    }

    /**
     * Write bytes from an external source into the packet.
     *
     * @param source     The source byte array.
     * @param srcOffset  The source buffer offset.
     * @param destOffset The destination/packet buffer offset.
     * @param length     The number of bytes to write.
     */
    void writeBytes(byte[] source, int srcOffset, int destOffset, int length) {
        System.arraycopy(source, srcOffset, data, destOffset, length);
    }

    /**
     * Return a copy of the buffer contained by this packet.
     *
     * @return A copy of the buffer.
     */
    byte[] getDataCopy() {
        byte[] copy = new byte[data.length];
        System.arraycopy(data, 0, copy, 0, copy.length);
        return copy;
    }

    /**
     * Read bytes from a packet and copy into an external destination array.
     *
     * @param srcOffset  The source buffer offset.
     * @param dest       The destination byte array.
     * @param destOffset The destination buffer offset.
     * @param length     The number of bytes to read.
     */
    void readBytes(int srcOffset, byte[] dest, int destOffset, int length) {
        System.arraycopy(data, srcOffset, dest, destOffset, length);
    }

    /**
     * Fetch a byte from the packet buffer
     *
     * @param offset The buffer offset to fetch from.
     * @return The byte
     */
    byte getByte(int offset) {
        return data[offset];
    }

    /**
     * Fetch a 16 bit value from the packet buffer
     *
     * @param offset    The buffer offset to fetch from.
     * @param numOfOcts The number of bytes to use for the final value
     * @param littleEndian If <code>true</code> the value is stored in little-endian
     *                  format.
     * @return The short
     */
    short getShort(int offset, int numOfOcts, boolean littleEndian) {
        return ByteUtils.readShort(data, offset, numOfOcts, littleEndian);
    }

    /**
     * Fetch a 32 bit value from the packet buffer
     *
     * @param offset    The buffer offset to fetch from.
     * @param numOfOcts The number of bytes to use for the final value
     * @param littleEndian If <code>true</code> the value is stored in little-endian
     *                  format.
     * @return The int
     */
    int getInt(int offset, int numOfOcts, boolean littleEndian) {
        return ByteUtils.readInt(data, offset, numOfOcts, littleEndian);
    }

    /**
     * Fetch a 64 bit value from the packet buffer
     *
     * @param offset    The buffer offset to fetch from.
     * @param numOfOcts The number of bytes to use for the final value.
     * @param littleEndian If <code>true</code> the value is stored in little-endian
     *                  format.
     * @return The long
     */
    long getLong(int offset, int numOfOcts, boolean littleEndian) {
        return ByteUtils.readLong(data, offset, numOfOcts, littleEndian);
    }

    /**
     * Fetch an array of bytes from the packet buffer.
     *
     * @param offset    The buffer offset to fetch from.
     * @param numOfOcts The number of bytes to return.
     * @param reverse If <code>true</code> the copied bytes are reversed.
     * @return The copied array.
     */
    byte[] getBytes(int offset, int numOfOcts, boolean reverse) {
        // Returns a new array; reverse only reverses the copy and leaves the packet buffer as it
        // is.
        byte[] bytes = new byte[numOfOcts];
        System.arraycopy(data, offset, bytes, 0, numOfOcts);
        if (reverse) {
            ByteUtils.reverse(bytes);
        }
        return bytes;
    }

    /**
     * Set a single byte in the packet buffer
     *
     * @param value  The value to store
     * @param offset The buffer offset to store at
     */
    void setByte(byte value, int offset) {
        data[offset] = value;
    }

    /**
     * Write a long to the packet buffer.
     *
     * @param value     The value to set
     * @param offset    The buffer offset to store at.
     * @param numOfOcts The number of bytes to store from the value.
     * @param littleEndian If <code>true</code> store the value little-endian.
     */
    void putLong(long value, int offset, int numOfOcts, boolean littleEndian) {
        ByteUtils.writeLong(value, data, offset, numOfOcts, littleEndian);
    }

    /**
     * Write an int to the packet buffer.
     *
     * @param value     The value to set.
     * @param offset    The buffer offset to store at.
     * @param numOfOcts The number of bytes to store from the value.
     * @param littleEndian If <code>true</code> store the value little-endian.
     */
    void putInt(int value, int offset, int numOfOcts, boolean littleEndian) {
        ByteUtils.writeInt(value, data, offset, numOfOcts, littleEndian);
    }

    /**
     * Write an array of bytes to the packet buffer
     *
     * @param array     The byte array to store.
     * @param srcOffset The source buffer offset.
     * @param destOffset The destination/packet buffer offset.
     * @param numOfOcts The number bytes to store from the array.
     * @param reverse If <code>true</code> reverse the bytes as they are stored.
     */
    void putBytes(byte[] array, int srcOffset, int destOffset, int numOfOcts, boolean reverse) {
        ByteUtils.copyBytes(array, srcOffset, data, destOffset, numOfOcts, reverse);
    }
}
