package com.calterex.internal.mesh_le;

import com.calterex.ixteno.PowerState;

/**
 * 
 * Class collating all of the commands relating to the Light models
 * 
 */
public final class LightCommands {

	/**
	 * Send an RGB and W level to a device
	 * 
	 * duration = 0 implies no fade.
	 * 
	 * @param deviceId
	 *            the integer id of the device to set white on
	 * @param red
	 *            the level for the red segment from 0 to 255
	 * @param green
	 *            the level for the green segment from 0 to 255
	 * @param blue
	 *            the level for the blue segment from 0 to 255
	 * @param white
	 *            the level for the white segment from 0 to 255
	 * @param duration
	 *            the duration of the fade in milliseconds
	 * @param responseReq
	 *            if true, an action is created to monitor for a response
	 * @return an integer message identifier
	 */
	public static int sendRgbwFade(int deviceId, int red, int green, int blue,
			int white, int duration, boolean responseReq) {
		BleMeshClient.checkDeviceId(deviceId);

		// The fade duration goes into a 2-byte field, so it must fit in 16 bits.
		if (duration < 0 || duration > 65535) {
			throw new IllegalArgumentException(
					"duration field range is 0 to 65535");
		}

		byte seq;

		// The acknowledged form is one byte longer. It uses sub-opcode 3 instead of 2 and adds a
		// sequence byte at 15 so the reply can be matched.
		if (responseReq) {
			// buildPacket has already filled the nonce (0-2), source (3-4), target (5-6) and
			// opcode 138 (7). Byte 8 is the sub-opcode.
			Packet p = McpSession.getInstance().buildPacket(16, (byte) 138,
					McpSession.getInstance().getLocalDeviceId(), deviceId);
			p.setByte((byte) 3, 8);

			p.putInt(white, 9, 1, false);
			p.putInt(red, 10, 1, false);
			p.putInt(green, 11, 1, false);
			p.putInt(blue, 12, 1, false);
			p.putInt(duration, 13, 2, true);

			seq = McpSession.getInstance().nextSequenceByte();
			p.setByte(seq, 15);

			// The reply is matched on opcode 138 with sub-opcode 8, the status layout registered
			// in McpSession.
			return McpSession.getInstance().sendRequestWithOpcode(p, (byte) 138,
					(byte) 8);
		} else {
			Packet p = McpSession.getInstance().buildPacket(15, (byte) 138,
					McpSession.getInstance().getLocalDeviceId(), deviceId);
			p.setByte((byte) 2, 8);
			p.putInt(white, 9, 1, false);
			p.putInt(red, 10, 1, false);
			p.putInt(green, 11, 1, false);
			p.putInt(blue, 12, 1, false);
			p.putInt(duration, 13, 2, true);
			McpSession.getInstance().routePacket(p);
		}
		// Unacknowledged sends track no request, so they always return 0.
		return 0;
	}

	/**
	 * Sets a new level, either with an acknowledgment or no acknowledgment.
	 * 
	 * @param deviceId
	 *            the integer id of the device to set white on
	 * @param level
	 *            the level to be set
	 * @param ack
	 *            if true, an action is created to monitor for a response
	 * @return an integer message identifier
	 */
	public static int sendLevel(int deviceId, int level, boolean ack) {
		BleMeshClient.checkDeviceId(deviceId);

		if (ack) {
			Packet p = McpSession.getInstance().buildPacket(11, (byte) 138,
					McpSession.getInstance().getLocalDeviceId(), deviceId);
			// Sub-opcode 1 asks for an acknowledgement and 0 does not. Only the acknowledged form
			// carries a sequence byte, here at 10.
			p.setByte((byte) 1, 8);
			p.putInt(level, 9, 1, false);
			p.setByte(McpSession.getInstance().nextSequenceByte(), 10);
			return McpSession.getInstance().sendRequestWithOpcode(p, (byte) 138,
					(byte) 8);
		}

		Packet p2 = McpSession.getInstance().buildPacket(10, (byte) 138,
				McpSession.getInstance().getLocalDeviceId(), deviceId);
		p2.setByte((byte) 0, 8);
		p2.putInt(level, 9, 1, false);
		McpSession.getInstance().routePacket(p2);
		return 0;
	}

	/**
	 * Sets a new temperature.
	 * 
	 * @param deviceId
	 *            the integer id of the device to set white on
	 * @param level
	 *            the value of the colour temperature (warm/cool white)
	 * @param duration
	 *            the duration of the fade in milliseconds
	 * @return an integer message identifier
	 */
	public static int sendColourTemperature(int deviceId, int level,
			int duration) {
		BleMeshClient.checkDeviceId(deviceId);

		if (duration < 0 || duration > 65535) {
			throw new IllegalArgumentException(
					"duration field range is 0 to 65535");
		}

		// The temperature is sent as a 2-byte field at offset 9, so it is limited to 16 bits.
		if (level < 0 || level > 65535) {
			throw new IllegalArgumentException(
					"temperature field range is 0 to 65535");
		}

		byte seq;

		// This command has no unacknowledged form. It always uses sub-opcode 6 and waits for the
		// status reply, sub-opcode 8.
		Packet p = McpSession.getInstance().buildPacket(14, (byte) 138,
				McpSession.getInstance().getLocalDeviceId(), deviceId);
		p.setByte((byte) 6, 8);
		p.putInt(level, 9, 2, true);
		p.putInt(duration, 11, 2, true);

		seq = McpSession.getInstance().nextSequenceByte();
		p.setByte(seq, 13);

		return McpSession.getInstance().sendRequestWithOpcode(p, (byte) 138,
				(byte) 8);
	}

	/**
	 * Send the request to obtain the current state of the device
	 * 
	 * @param deviceId
	 *            the integer id of the device to identify to
	 * @return an integer message identifier
	 */
	public static int requestStatus(int deviceId) {
		BleMeshClient.checkDeviceId(deviceId);

		Packet p = McpSession.getInstance().buildPacket(10, (byte) 138,
				McpSession.getInstance().getLocalDeviceId(), deviceId);

		// Sub-opcode 7 is a status query. It carries only the sequence byte, and the reply is the
		// sub-opcode 8 status.
		p.setByte((byte) 7, 8);

		p.setByte(McpSession.getInstance().nextSequenceByte(), 9);

		return McpSession.getInstance().sendRequestWithOpcode(p, (byte) 138,
				(byte) 8);
	}

	/**
	 * Sets a new level, either with an acknowledgment or no acknowledgment.
	 * 
	 * @param deviceId
	 *            the integer id of the device to set DCADS on
	 * @param onOff
	 *            a boolean representation of the on/off state
	 * @param level
	 *            the level to be set stored from 0 to 255 within a byte in the
	 *            packet
	 * @param delayInMs
	 *            the time before the light is changed is represented by a 16bit
	 *            integer
	 * @param durationInMs
	 *            the time for which the light is left at the new level before
	 *            returning to the default (the previous state) represented by a
	 *            16bit integer
	 * @param decayInMs
	 *            the time for which the light returns to the default (old)
	 *            value represented by a 16bit integer
	 * @param ack
	 *            if true, an action is created to monitor for a response
	 * @return an integer message identifier
	 */
	public static int sendPowerEnvelope(int deviceId, PowerState onOff, int level,
			int delayInMs, int durationInMs, int decayInMs, boolean ack) {
		BleMeshClient.checkDeviceId(deviceId);

		if (level < 0 || level > 255) {
			throw new IllegalArgumentException(
					"level field range is 0 to 255");
		}

		if (delayInMs < 0 || delayInMs > 65535) {
			throw new IllegalArgumentException(
					"duration field range is 0 to 65535");
		}

		if (durationInMs < 0 || durationInMs > 65535) {
			throw new IllegalArgumentException(
					"sustain field range is 0 to 65535");
		}

		if (decayInMs < 0 || decayInMs > 65535) {
			throw new IllegalArgumentException(
					"decay field range is 0 to 65535");
		}

		if (ack) {
			Packet p = McpSession.getInstance().buildPacket(18, (byte) 138,
					McpSession.getInstance().getLocalDeviceId(), deviceId);
			// Sub-opcode 5 is acknowledged and 4 is not. The three timings fill bytes 11-16, and
			// the acknowledged form puts its sequence byte at 17.
			p.setByte((byte) 5, 8);
			// The wire value is the enum's ordinal, so reordering the PowerState constants changes
			// the byte that is sent.
			p.putInt(onOff.ordinal(), 9, 1, false);
			p.putInt(level, 10, 1, false);
			p.putInt(delayInMs, 11, 2, true);
			p.putInt(durationInMs, 13, 2, true);
			p.putInt(decayInMs, 15, 2, true);
			p.setByte(McpSession.getInstance().nextSequenceByte(), 17);
			return McpSession.getInstance().sendRequestWithOpcode(p, (byte) 138,
					(byte) 8);
		}

		Packet p2 = McpSession.getInstance().buildPacket(17, (byte) 138,
				McpSession.getInstance().getLocalDeviceId(), deviceId);
		p2.setByte((byte) 4, 8);
		p2.putInt(onOff.ordinal(), 9, 1, false);
		p2.putInt(level, 10, 1, false);
		p2.putInt(delayInMs, 11, 2, true);
		p2.putInt(durationInMs, 13, 2, true);
		p2.putInt(decayInMs, 15, 2, true);
		McpSession.getInstance().routePacket(p2);
		return 0;
	}

	/**
	 * Sets a new white level and a transition duration, either with an
	 * acknowledgment, or no acknowledgment.
	 * 
	 * @param deviceId
	 *            the integer id of the device
	 * @param level
	 *            the level to be set from 0 to 255 within a byte in the packet
	 * @param duration
	 *            the transition time to the new level represented by a 16bit
	 *            integer
	 * @param ack
	 *            if true, an action is created to monitor for a response
	 * @return an integer message identifier
	 */
	public static int setWhite(int deviceId, int level, int duration,
			boolean ack) {
		BleMeshClient.checkDeviceId(deviceId);

		if (level < 0 || level > 255) {
			throw new IllegalArgumentException(
					"level field range is 0 to 255");
		}

		if (duration < 0 || duration > 65535) {
			throw new IllegalArgumentException(
					"duration field range is 0 to 65535");
		}

		if (ack) {
			Packet p = McpSession.getInstance().buildPacket(13, (byte) 138,
					McpSession.getInstance().getLocalDeviceId(), deviceId);
			// Sub-opcode 10 is acknowledged and 11 is not. The reply is matched on sub-opcode 13,
			// the white-level status layout.
			p.setByte((byte) 10, 8);
			p.putInt(level, 9, 1, false);
			p.putInt(duration, 10, 2, true);
			p.setByte(McpSession.getInstance().nextSequenceByte(), 12);
			return McpSession.getInstance().sendRequestWithOpcode(p, (byte) 138,
					(byte) 13);
		}

		Packet p2 = McpSession.getInstance().buildPacket(12, (byte) 138,
				McpSession.getInstance().getLocalDeviceId(), deviceId);
		p2.setByte((byte) 11, 8);
		p2.putInt(level, 9, 1, false);
		p2.putInt(duration, 10, 2, true);
		McpSession.getInstance().routePacket(p2);
		return 0;
	}

	/**
	 * Send the request to obtain the current white level of the device
	 * 
	 * @param deviceId
	 *            the integer id of the device
	 * @return an integer message identifier
	 */
	public static int requestWhite(int deviceId) {
		Packet p = McpSession.getInstance().buildPacket(10, (byte) 138,
				McpSession.getInstance().getLocalDeviceId(), deviceId);

		// Sub-opcode 12 queries the white level. Its reply uses the same sub-opcode 13 as
		// setWhite.
		p.setByte((byte) 12, 8);

		p.setByte(McpSession.getInstance().nextSequenceByte(), 9);

		return McpSession.getInstance().sendRequestWithOpcode(p, (byte) 138,
				(byte) 13);

	}
}
