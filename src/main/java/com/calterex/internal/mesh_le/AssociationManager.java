/*
 * Builds association-layer (MASP) packets and supplies the hooks that the shared request thread
 * and the packet router call back into. Each outgoing packet is laid out by byte offset and ends
 * with one byte taken from the MCP session's nonce. Incoming and outgoing packets are both keyed
 * by a UUID hash read from the payload. Pending authorisation codes are held per hash until
 * clearAssociation removes them, and encrypt and decrypt share one XOR routine, so decrypt undoes
 * encrypt.
 */
package com.calterex.internal.mesh_le;

import android.os.Bundle;

import java.util.concurrent.ConcurrentHashMap;

/**
 * Singleton class managing the thread used to communicate with the MASP layer
 * 
 */
final class AssociationManager extends MeshRequestThread {

	private static AssociationManager instance = new AssociationManager();
    /**
     * Key for xorInPlace: byte i of the data uses key byte min(i, 24), so every data byte past
     * index 24 reuses the last key byte.
     */
    private static final byte[] xorKey = new byte[25];

	static final byte[] nonceTemplate = { 0, 0, 0, 0, 0, 0, 0, 1 };
	static final byte[] zeroBlock = new byte[8];

	private AssociationManager() {
		super(false);

	}

	static AssociationManager getInstance() {
		return instance;
	}

	@Override
	StateMachine createWorker(int deviceId, final long machineId) {
		return new MaspStateMachine(deviceId, machineId, handler);
	}

	@Override
	int getDestinationId(Packet p) {
		return readUuidHash(p);
	}

	@Override
	int getSourceId(Packet p) {
		return readUuidHash(p);
	}

	private ConcurrentHashMap<Integer, Long> pendingAssociations = new ConcurrentHashMap<Integer, Long>();

	int startAssociation(int uuidHash31, long authorisationCode,
			boolean useAuthorisation, int newDeviceId) throws MeshException {
		Packet p = new Packet(Packet.MessageType.MASP, 15);
		Bundle b = new Bundle();

		b.putInt("DEVICEID", newDeviceId);

		p.setByte((byte) 0x02, 0); // Association Request

		p.putInt(uuidHash31, 1, 4, true);
		b.putByteArray("UUIDHASH31", p.getBytes(1, 4, false));

		if (useAuthorisation) {
			// An entry stays until clearAssociation is called, so a second authorised start for
			// the same hash throws until then.
			if (pendingAssociations.putIfAbsent(uuidHash31, authorisationCode) != null) {
				throw new MeshException(
						"Association already in progress with a device "
								+ "with the same authorisation code");
			}
			p.setByte((byte) 0x01, 5);
		} else {
			p.setByte((byte) 0x00, 5);
		}

		// Fills bytes 6 to 13. With the opcode at 0, the hash at 1 to 4 and the flag at 5, this
		// leaves byte 14 as the last of the 15.
		p.putBytes(nonceTemplate, 0, 6, 8, true);
		long nonce24 = McpSession.getInstance().nextNonce24();
		p.setByte((byte) nonce24, 14); 
		return sendRequestWithState(p,
				3, b, 0x66);
	}

	void sendAttention(int uuidHash31, boolean attractAttention, int durationMs) {
		Packet p = new Packet(Packet.MessageType.MASP, 9);
		p.setByte((byte) 0x0F, 0); // Attention

		p.putInt(uuidHash31, 1, 4, true);
		p.setByte(attractAttention ? (byte) 0x01 : (byte) 0x00, 5); // Attract attention, or stop
		p.putInt(durationMs, 6, 2, true);
		long nonce24 = McpSession.getInstance().nextNonce24();
		p.setByte((byte) nonce24, 8); // MCP Nonce
		routePacket(p);
	}

	long getAuthorisationCode(int uuidHash31) {
		Long code = pendingAssociations.get(uuidHash31);
		return code == null ? 0 : code;
	}

	void clearAssociation(int uuidHash31) {
		pendingAssociations.remove(uuidHash31);
	}

	@Override
	long computeMachineId(int deviceId, Packet p, boolean send) {
		return deviceId;
	}

	@Override
	byte[] encrypt(byte[] msg) {
		byte[] buffer = new byte[msg.length];
		System.arraycopy(msg, 0, buffer, 0, buffer.length);
		xorInPlace(buffer);
		return buffer;
	}

	@Override
	void decrypt(byte[] data) {
		xorInPlace(data);
	}

	@Override
	boolean isIgnored(Packet p) {
		return false;
	}

	private int readUuidHash(Packet p) {
		// Byte 0 selects the hash form: 0 gives hash 0, 1 hashes the 16 bytes at 1 to 16 and the
		// int cast keeps the low 32 bits, and any other value reads 4 bytes at offset 1.
		if (p.getByte(0) == 0) {
			return 0;
		} else if (p.getByte(0) == 1) {
			return (int) MeshSecurity.hashToLong(p.getBytes(1, 16, false),
					true, true);
		}

		return p.getInt(1, 4, false);
	}

	/**
	 * XORs the data in place with the key. Applying it twice restores the
	 * original data.
	 *
	 * @param data
	 *            The data to be encoded or decoded.
	 */
	private void xorInPlace(byte[] data) {
		for (int i = 0; i < data.length; i++) {
			byte val = data[i];
			data[i] = (byte) (val ^ xorKey[Math.min(i, xorKey.length - 1)]);
		}
	}
}
