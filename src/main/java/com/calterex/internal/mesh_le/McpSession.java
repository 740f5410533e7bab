/*
 * Runs the MCP request thread as a singleton. It builds packets with a fresh 24-bit nonce and a
 * source, target and opcode header, hands out rolling sequence bytes, and encrypts with the
 * network key. It also derives the id that matches each reply to its request. A static block
 * registers the reply layouts, as field offsets, widths and names under an opcode or an opcode and
 * sub-opcode pair. Callers build with buildPacket, fill from byte 8, often end with
 * nextSequenceByte, then send; computeMachineId reads that last byte back.
 */
package com.calterex.internal.mesh_le;

import android.util.SparseArray;

import com.calterex.internal.mesh_le.McpMessageProcessor.FieldType;

import java.security.SecureRandom;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Singleton class managing the thread used to communicate with the MCP layer
 * 
 */
final class McpSession extends MeshRequestThread {
	private static McpSession instance = new McpSession();

	private short localDeviceId = (short) 0x8000;

    private AtomicInteger nonceCounter;

	private AtomicInteger sequenceCounter;

    private SparseArray<Long> pendingTimes;

	static final byte[] zeroNonce = new byte[8];

    static {
		// Each entry maps an opcode, or an opcode plus sub-opcode, to the id number given and
		// declares fields at offsets counted from the packet start; that is why fields begin at 8
		// or 9, past the header.
		McpMessageProcessor.registerOpcode((byte) 0x0A, 202)
				.addField(FieldType.LONG, 8, 8, "UUIDHASH64");

		// 8=INT(1) MODELNO 9=INT(1) NUMGROUPIDS
		McpMessageProcessor.registerOpcode((byte) 0x0E, 203)
				.addField(FieldType.INT, 8, 1, "MODELNO")
				.addField(FieldType.INT, 9, 1, "NUMGROUPIDS");

		// 8=INT(1) MODELNO 9=INT(1) GROUPINDEX 11=INT(2) GROUPID
		McpMessageProcessor.registerOpcode((byte) 0x11, 204)
				.addField(FieldType.INT, 8, 1, "MODELNO")
				.addField(FieldType.INT, 9, 1, "GROUPINDEX")
				.addField(FieldType.INT, 11, 2, "GROUPID");

		// 8=INT(2) FWVERMAJ 10=INT(2) FWVERMIN
		McpMessageProcessor.registerOpcode((byte) 0x79, 206)
				.addField(FieldType.INT, 8, 2, "FWVERMAJ")
				.addField(FieldType.INT, 10, 2, "FWVERMIN");

		// 7=CONST(1) OPCODE 8=CONST(1) SUBOPCODE 9=INT(1) POWERSTATE
		McpMessageProcessor.registerExtendedOpcode((byte) 0x89, (byte) 0x05, 208)
				.addField(FieldType.INT, 9, 1, "POWERSTATE");

		// 7=CONST(1) OPCODE 8=CONST(1) SUBOPCODE 9=INT(1) POWERSTATE
		// 10=INT(1) level 11=INT(1) RED 12=INT(1) GREEN 13=INT(1) BLUE
		// 14=INT(2) COLORTEMP 16=INT(1) SUPPORTS
		McpMessageProcessor.registerExtendedOpcode((byte) 0x8A, (byte) 0x08, 207)
				.addField(FieldType.INT, 9, 1, "POWERSTATE")
				.addField(FieldType.INT, 10, 1, "LEVEL")
				.addField(FieldType.INT, 11, 1, "RED")
				.addField(FieldType.INT, 12, 1, "GREEN")
				.addField(FieldType.INT, 13, 1, "BLUE")
				.addField(FieldType.INT, 14, 2, "COLORTEMP")
				.addField(FieldType.INT, 16, 1, "SUPPORTS");

		// 7=CONST(1) OPCODE 8=CONST(1) SUBOPCODE 9=INT(1) WHITELEVEL
		McpMessageProcessor.registerExtendedOpcode((byte) 0x8A, (byte) 0x0D, 230)
				.addField(FieldType.INT, 9, 1, "WHITELEVEL");

		// 7=CONST(1) OPCODE 8=CONST(1) SUBOPCODE 9=INT(4) PING_AB
		// 13=INT(1) TTL 14=INT(1) RSSI
		McpMessageProcessor.registerExtendedOpcode((byte) 0x82, (byte) 0x01, 210)
				.addField(FieldType.INT, 9, 4, "PINGAB")
				.addField(FieldType.INT, 13, 1, "PINGTTL")
				.addField(FieldType.INT, 14, 1, "PINGRSSI");

		// 7=CONST(1) OPCODE 8=CONST(1) SUBOPCODE 9=BOOL(1) ATTRACTATT
		McpMessageProcessor.registerExtendedOpcode((byte) 0x84, (byte) 0x01, 211)
				.addField(FieldType.BOOLEAN, 9, 1, "ATTRACTATT");

		// 7=CONST(1) OPCODE 8=CONST(1) SUBOPCODE 9=INT(2) RELAY_ENABLED
		// 11=INT(2) BEARER_ENABLED, 13=INT(2) PROMISCUOUS ROUTING
		McpMessageProcessor.registerExtendedOpcode((byte) 0x81, (byte) 0x02, 205)
				.addField(FieldType.INT, 9, 2, "RELAYENABLED")
				.addField(FieldType.INT, 11, 2, "BEARERENABLED")
				.addField(FieldType.INT, 13, 2, "PROMISCUOUS");

		// 7=CONST(1) OPCODE 8=CONST(1) SUBOPCODE 9=INT(1) BatteryLevel
		// 10=INT(1) BatteryState
		McpMessageProcessor.registerExtendedOpcode((byte) 0x83, (byte) 0x01, 222)
				.addField(FieldType.INT, 9, 1, "BATTERYLEVEL")
				.addField(FieldType.INT, 10, 1, "BATTERYSTATE");

		McpMessageProcessor.registerOpcode((byte) 0x24, 219)
				.addField(FieldType.INT, 8, 2, "SENSORTYPE")
				.addField(FieldType.INT, 10, 1, "REPEAT_INTERVAL");

		McpMessageProcessor.registerOpcode((byte) 0x08, 227)
				.addField(FieldType.INT, 8, 2, "TXINTERVAL")
				.addField(FieldType.INT, 10, 2, "TXDURATION")
				.addField(FieldType.INT, 12, 1, "RXDUTYCYCLE")
				.addField(FieldType.INT, 13, 1, "TXPOWER")
				.addField(FieldType.INT, 14, 1, "TTL");

        McpMessageProcessor.registerOpcode((byte) 0x7B, 229);

    }

	private McpSession() {
		super(true);
        nonceCounter = new AtomicInteger(0);
        sequenceCounter = new AtomicInteger(0);
        pendingTimes = new SparseArray<Long>();
		// Starts the nonce at a random 24-bit value, so the first nextNonce24 returns that seed
		// plus one, masked.
		nonceCounter.set(new SecureRandom().nextInt() & 0xFFFFFF);
	}

	static McpSession getInstance() {
		return instance;
	}

	@Override
	StateMachine createWorker(int deviceId, final long machineId) {
		return new McpStateMachine(deviceId, machineId, handler);
	}

	@Override
	int getDestinationId(Packet p) {
		return p.getInt(5, 2, true);
	}

	@Override
	int getSourceId(Packet p) {
		return p.getInt(3, 2, true);
	}

	long nextNonce24() {

		long ret = nonceCounter.incrementAndGet();
		// Masking keeps 24 bits across wrap: a counter of 0xFFFFFF increments to 0x1000000, which
		// masks to 0. Once the int overflows to negative, the sign-extended long still masks to
		// its low 24 bits.
		ret &= 0xFFFFFF;

		return ret;
	}

	byte nextSequenceByte() {
		int value = sequenceCounter.incrementAndGet();
		// Wraps 255 to 0; values 128 to 255 become negative bytes with the same bit pattern.
		value &= 0xff;
		return (byte) value;
	}

	synchronized short getLocalDeviceId() {
		return localDeviceId;
	}

	synchronized void setLocalDeviceId(short value) {
		localDeviceId = value;
	}

	/**
	 * Header layout: bytes 0 to 2 are the nonce, 3 and 4 the source, 5 and 6 the target, and 7 the
	 * opcode. The length counts these 8 bytes, so buildPacket(10, ...) leaves bytes 8 and 9 for
	 * the caller.
	 */
	Packet buildPacket(int length, byte opcode, int originDeviceId,
                       int deviceId) {
		Packet p = new Packet(Packet.MessageType.MCP, length);
		p.putLong(nextNonce24(), 0, 3, true); // MCP Nonce

		p.putInt(originDeviceId, 3, 2, true); // Source Device ID
		p.putInt(deviceId, 5, 2, true); // Target Device ID
		p.setByte(opcode, 7);

		return p;
	}

	@Override
	protected byte[] encrypt(byte[] data) throws ProtocolException {
		final byte[] networkKey = MeshSecurity.getKey("NETKEY");
		return AesEcbCipher.encrypt(data, networkKey);
	}

	@Override
	protected void decrypt(byte[] data) throws ProtocolException {
		final byte[] networkKey = MeshSecurity.getKey("NETKEY");
		// Copies back only data.length bytes, so decrypt works in place as the association layer's
		// does. A ProtocolException propagates, and the router drops the packet.
		byte[] buffer = AesEcbCipher.decrypt(data, networkKey);
		System.arraycopy(buffer, 0, data, 0, data.length);
	}

	@Override
	boolean isIgnored(Packet p) {
		p.getInt(5, 2, true);
		return false;
	}

	@Override
	long computeMachineId(int deviceId, Packet p, boolean send) {
		// The opcode is read as a signed byte, so case -126 is 0x82, the opcode registered above
		// with sub-opcodes. Sub-opcode 0 is keyed as a request, 1 as a reply, and any other value
		// gives 0.
		byte opcode = p.getByte(7);

		switch (opcode) {
			case -126: {
				byte subOpcode = p.getByte(8);
				if (subOpcode == 0) {
					return requestLinkId(deviceId, p);
				}
				if (subOpcode == 1) {
					return replyLinkId(deviceId, p);
				}
				return 0L;
			}

			case 32:
			case 34:
			case 35:
			case 37:
			case 39:
			case 48:
			case 51:
			case 52:
				// These opcodes key on the source id plus the last byte; the ones below key on the
				// target id instead.
				return ByteUtils.combineToLong(p.getInt(3, 2, true),
						lastByte(p));

			case 33:
			case 36:
			case 40:
			case 49:
			case 53:
				return ByteUtils.combineToLong(p.getInt(5, 2, true),
						lastByte(p));

			case 112:
			case 113:
			case 114:
				// Here the direction decides: sending keys as a request and receiving as a reply,
				// so both ends compute the same id.
				if (send) {
					return requestLinkId(deviceId, p);
				}

				return replyLinkId(deviceId, p);

			default:

				// The default pairs the given device id with the packet's last byte, where the
				// acknowledged commands write their sequence byte.
				return ByteUtils.combineToLong(deviceId, lastByte(p));
		}
	}

	// A request's link: the target id with the source id shifted left by 16 bits
	private long requestLinkId(int deviceId, Packet p) {
		int sourceWord = p.getInt(3, 2, true);
		// Example: a request from 0x8000 to 0x0005 gives 0x0005 | 0x80000000 = 0x80000005. The
		// reply from 0x0005 to 0x8000 gives the same value in replyLinkId.
		return (long) (p.getInt(5, 2, true) & 0xFFFF)
				| ((long) (sourceWord & 0xFFFF) << 16);
	}

	// A reply's link, the request's swapped: the target id shifted left by 16 bits with the source id
	private long replyLinkId(int deviceId, Packet p) {
		int sourceWord = p.getInt(3, 2, true);
		return ((long) (p.getInt(5, 2, true) & 0xFFFF) << 16)
				| (long) (0xFFFF & sourceWord);
	}

	byte lastByte(Packet p) {
		// For a packet of length 0 the index is -1, which throws ArrayIndexOutOfBoundsException.
		byte[] buff = p.getDataCopy();
		return buff[p.getLength() - 1];
	}
}
