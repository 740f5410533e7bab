/*
 * Drives MCP exchanges with one peer device. The constructor registers states that map incoming
 * opcodes, resolved by resolveOpcode, to PacketHandler instances. Each handler reads the payload
 * from offset 8 and the peer device id from offset 3. It then either returns a reply packet, moves
 * the machine with changeState, or posts the result as a Message with a Bundle to the handler and
 * calls complete(). Stream transfers in both directions share the streamOffset and receivedBytes
 * counters across calls, and reset clears both.
 */
package com.calterex.internal.mesh_le;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.calterex.ixteno.sensor.DesiredAirTemperature;
import com.calterex.ixteno.sensor.InternalAirTemperature;
import com.calterex.ixteno.sensor.SensorValue;

import java.util.ArrayList;
import java.util.Arrays;

// State machine for MCP data streams, device info requests and sensor/actuator requests.
final class McpStateMachine extends StateMachine
{
	/**
	 * Handlers are created once in the constructor and shared between states. startState and
	 * dataState are registered under both state 2 and state 4, so they keep working on the same
	 * counters after the state change.
	 */
	private PacketHandler startState;
	private PacketHandler dataState;
	private PacketHandler rxState;
	private PacketHandler sendState;
	private ResponseHandler resetState;

	private PacketHandler flushState;

	private PacketHandler deviceInfoState;

	private PacketHandler sensorValuePairState;
	private PacketHandler singleValueState;

	private PacketHandler sensorTypesState;
	private PacketHandler actuatorTypesState;

	/**
	 * streamOffset is the offset of the last outgoing fragment sent. receivedBytes is the number
	 * of contiguous incoming stream bytes accepted, and it doubles as the next expected fragment
	 * offset.
	 */
	private int streamOffset;
	private int receivedBytes;

	McpStateMachine(int deviceId, long machineId, Handler handler)
	{
		super(2, deviceId, machineId, handler);

		startState = new StreamStartState();
		dataState = new StreamDataState();
		rxState = new StreamRxState();
		sendState = new DataStreamSendState();
		resetState = new ResetState();
		flushState = new StreamFlushState();
		deviceInfoState = new DeviceInfoState();
		sensorValuePairState = new SensorValuePairState();
		singleValueState = new SensorValueState();
		sensorTypesState = new SensorTypesState();
		actuatorTypesState = new ActuatorTypesState();

		// In state 2 an unsolicited packet is dispatched by opcode: 112 to stream start/end, 113
		// to fragment data, 115 to single-packet receive and 38 to a sensor value pair.
		addState(2, "MCP: IDLE")
				.putResponder((byte) 112, startState)
				.putResponder((byte) 115, rxState)
				.putResponder((byte) 113, dataState)
				.putResponder((byte) 38, sensorValuePairState);

		// State 3 answers each opcode 114 from the device with the next outgoing fragment, and
		// resetState is attached as its callback.
		addState(3, "MCP:DATASTREAM")
				.putResponder((byte) 114, sendState)
				.withCallback(resetState).markCancellable();

		// State 6 is entered only after DataStreamSendState has sent the final length, so the next
		// 114 is checked by the flush handler.
		addState(6, "MCP:FLUSH END")
				.putResponder((byte) 114, flushState);

		addState(7, "MCP:CONFIG GET INFO", 209)
				.putResponder((byte) 12, deviceInfoState);

		addState(4, "MCP: STREAM RX")
				.putResponder((byte) 112, startState)
				.putResponder((byte) 113, dataState)
				.markCancellable();

		// Each waiting state accepts a single reply opcode, whose handler posts the result and
		// completes the request.
		addState(8, "MCP: WAIT SENSOR VALUE", 217)
				.putResponder((byte) 40, sensorValuePairState);

		addState(10, "MCP: WAIT ACTUATOR VALUE", 221)
				.putResponder((byte) 53, singleValueState);

		addState(9, "MCP: WAIT SENSOR TYPES", 218)
				.putResponder((byte) 33, sensorTypesState);

		addState(11, "MCP: WAIT ACTUATOR TYPES", 220)
				.putResponder((byte) 49, actuatorTypesState);
	}

	@Override
	void reset(int deviceId, long machineId)
	{
		// Zeroing the counters lets a reused machine start a new stream from offset 0 rather than
		// continuing the previous transfer.
		super.reset(deviceId, machineId);

		streamOffset = 0;
		receivedBytes = 0;
	}

	// Extract the sensor type integer value from the packet and look up the corresponding enumeration value.
	private SensorValue.SensorType sensorTypeAt(byte[] data)
	{
		// The type id is little-endian, so {0x03, 0x00} gives index 3. An index past the enum's
		// end returns null, and callers drop those types.
		int index = ((data[1] & 0xff) << 8) | (data[0] & 0xff);
		SensorValue.SensorType[] types = SensorValue.SensorType.values();
		if (index >= types.length)
			return null;
		return types[index];
	}

	// Extract a single sensor value from the incoming packet.
	private SensorValue readSensorValue(Packet packet, int pos)
	{
		// A value needs two type bytes plus two value bytes, so at pos 8 the packet must be at
		// least 12 bytes long. Unknown types and short packets yield null.
		if (packet.getLength() >= pos + 2)
		{
			// Extract the sensor type from the packet.
			int sensorType = packet.getInt(pos, 2, true);
			if (SensorValue.SensorType.INTERNAL_AIR_TEMPERATURE.ordinal() == sensorType)
			{
				if (packet.getLength() >= pos + 2 + 2)
				{
					short value = (short) packet.getShort(pos + 2, 2, true);
					return new InternalAirTemperature((float) (value / InternalAirTemperature.KELVIN_FACTOR));
				}
			} else if (SensorValue.SensorType.DESIRED_AIR_TEMPERATURE.ordinal() == sensorType)
			{
				if (packet.getLength() >= pos + 2 + 2)
					return new DesiredAirTemperature((float) (packet.getShort(pos + 2, 2, true) / DesiredAirTemperature.KELVIN_FACTOR));
			} else
				return null;
		}

		return null;
	}

	@Override
	protected int resolveOpcode(Packet packet)
	{
		// A first payload byte with its top bit set marks a two-byte state id.
		byte state = packet.getByte(7);
		// The byte sign-extends, so masking with ~0x7f leaves -128 exactly when bit 7 is set. For
		// example, 0x85 yields -128 and two bytes are read from offset 7, while 0x70 yields 0 and
		// 112 is returned.
		if ((state & ~0x7f) == -128)
			return packet.getInt(7, 2, false);

		return state;
	}

	@Override
	protected void onPacket(Packet packet)
	{
		// Overwrite the first 3 bytes of the packet with a new sequence number.
		packet.putLong(McpSession.getInstance().nextNonce24(), 0, 3, true);
	}

	@Override
	void onTimeout()
	{
		Bundle bundle;
		Message msg;

		// In state 1 the expected message code is found by looking up the pending opcode.
		// Otherwise the client response code is used. Both branches post message 201 with the same
		// three keys.
		if (getStateId() == 1)
		{
			int responseMsg = McpMessageProcessor.findHandler(getExpectedOp()).getMessageWhat();

			bundle = new Bundle();
			msg = Message.obtain(getHandler(), 201);
			bundle.putInt("EXPECTEDMESSAGE", responseMsg);
			bundle.putInt("DEVICEID", getPeerId());
			bundle.putInt("MESHREQUESTID", getUniqueHandle());
			msg.setData(bundle);
			msg.sendToTarget();
		} else
		{
			bundle = new Bundle();
			msg = Message.obtain(getHandler(), 201);
			bundle.putInt("EXPECTEDMESSAGE", getClientResponse());
			bundle.putInt("DEVICEID", getPeerId());
			bundle.putInt("MESHREQUESTID", getUniqueHandle());
			msg.setData(bundle);
			msg.sendToTarget();
		}
	}

	@Override
	void onFailure()
	{
		Bundle bundle = new Bundle();
		// Only the request id is reported. This is the same 224 shape that BleMeshClient builds
		// for its own timeout.
		Message msg = Message.obtain(getHandler(), 224);
		bundle.putInt("MESHREQUESTID", getUniqueHandle());
		msg.setData(bundle);
		msg.sendToTarget();
	}

	private class ActuatorTypesState extends PacketHandler
	{
		@Override
		Packet handlePacket(Packet packet, Bundle arg)
		{
			// The last payload byte is excluded. For a 15-byte packet, 6 bytes give 3 type ids; an
			// odd trailing byte is ignored because count rounds down.
			byte[] data = packet.getBytes(8, packet.getLength() - 8 - 1, false);
			int count = data.length / 2;

			ArrayList<Integer> sensorTypes = new ArrayList<Integer>();
			for (int i = 0; i < count; i++)
			{
				byte[] pair = Arrays.copyOfRange(data, i * 2, i * 2 + 2);
				SensorValue.SensorType type = sensorTypeAt(pair);
				if (type != null)
					sensorTypes.add(type.ordinal());
			}

			Bundle bundle = new Bundle();
			Message msg = Message.obtain(McpStateMachine.this.getHandler(), McpStateMachine.this.getClientResponse());
			bundle.putInt("MESHREQUESTID", McpStateMachine.this.getUniqueHandle());
			bundle.putIntegerArrayList("SENSORTYPES", sensorTypes);
			msg.setData(bundle);
			msg.sendToTarget();

			complete();

			return null;
		}
	}

	private class SensorTypesState extends PacketHandler
	{
		@Override
		Packet handlePacket(Packet packet, Bundle arg)
		{
			// This has the same layout as the actuator reply. Unknown types are skipped, so the
			// list can be shorter than count.
			byte[] data = packet.getBytes(8, packet.getLength() - 8 - 1, false);
			int count = data.length / 2;

			// 2 bytes per sensor type.
			ArrayList<Integer> sensorTypes = new ArrayList<Integer>();
			for (int i = 0; i < count; i++)
			{
				byte[] pair = Arrays.copyOfRange(data, i * 2, i * 2 + 2);
				SensorValue.SensorType type = sensorTypeAt(pair);
				if (type != null)
					sensorTypes.add(type.ordinal());
			}

			Bundle bundle = new Bundle();
			Message msg = Message.obtain(McpStateMachine.this.getHandler(),
					McpStateMachine.this.getClientResponse());
			bundle.putInt("MESHREQUESTID", McpStateMachine.this.getUniqueHandle());
			bundle.putIntegerArrayList("SENSORTYPES", sensorTypes);
			msg.setData(bundle);
			msg.sendToTarget();

			complete();

			return null;
		}
	}

	private class SensorValueState extends PacketHandler
	{
		@Override
		Packet handlePacket(Packet packet, Bundle arg)
		{
			// If the value cannot be read, the request still completes but no message is posted.
			SensorValue value1 = readSensorValue(packet, 8);
			if (null != value1)
			{
				int sov1Type = packet.getInt(8, 2, true);
				int did = packet.getInt(3, 2, true);

				Bundle bundle = new Bundle();
				Message msg = Message.obtain(getHandler(), getClientResponse());
				bundle.putInt("DEVICEID", did);
				bundle.putInt("MESHREQUESTID", getUniqueHandle());
				bundle.putInt("SENSORTYPE", sov1Type);
				bundle.putParcelable("SENSORVALUE1", value1);
				msg.setData(bundle);
				msg.sendToTarget();
			}

			complete();

			return null;
		}
	}

	private class SensorValuePairState extends PacketHandler
	{
		@Override
		Packet handlePacket(Packet packet, Bundle arg)
		{
			SensorValue value1 = readSensorValue(packet, 8);
			if (null != value1)
			{

				// The second value starts after the first value's type id and its maximum value size.
				int pos2 = 8 + value1.getMaxValueSize() + 2;
				SensorValue value2 = readSensorValue(packet, pos2);

				int did = packet.getInt(3, 2, true);

				// Send the response back to the user.
				Bundle bundle = new Bundle();
				// Message 217 is used rather than getClientResponse because this handler also
				// serves unsolicited opcode 38 in the idle state.
				Message msg = Message.obtain(getHandler(), 217);
				bundle.putInt("MESHREQUESTID", getUniqueHandle());
				bundle.putInt("DEVICEID", did);
				bundle.putParcelable("SENSORVALUE1", value1);
				if (value2 != null)
					bundle.putParcelable("SENSORVALUE2", value2);

				msg.setData(bundle);
				msg.sendToTarget();
			}

			complete();

			return null;
		}
	}

	private class DeviceInfoState extends PacketHandler
	{
		@Override
		Packet handlePacket(Packet packet, Bundle arg)
		{
			// Get the type of info that was sent in the response.
			byte fieldId = packet.getByte(8);

			// Send the response back to the user.
			Bundle bundle = new Bundle();
			bundle.putInt("MESHREQUESTID", getUniqueHandle());
			bundle.putInt("DEVICEID", packet.getInt(3, 2, true));
			bundle.putInt("DEVICEINFO", fieldId);

			// The VID_PID_VERSION layout is vid at 9, pid at 11 and 4 version bytes at 13.
			// APPEARANCE is a 3-byte value, and any other field is read as 8 bytes from offset 9.
			if (fieldId == DeviceCommands.DeviceInfoField.VID_PID_VERSION.ordinal())
			{
				int vid = packet.getInt(9, 2, true);
				int pid = packet.getInt(11, 2, true);
				byte[] version = packet.getBytes(13, 4, true);

				bundle.putInt("VIDINFORMATION", vid);
				bundle.putInt("PIDINFORMATION", pid);
				bundle.putByteArray("VERSIONINFORMATION", version);
			} else if (fieldId == DeviceCommands.DeviceInfoField.APPEARANCE.ordinal())
			{
				bundle.putLong("DEVICEINFORMATION", packet.getLong(9, 3, true));
			} else
			{
				bundle.putLong("DEVICEINFORMATION", packet.getLong(9, 8, true));
			}

			complete();

			Message msg = Message.obtain(getHandler(), getClientResponse());
			msg.setData(bundle);
			msg.sendToTarget();
			return null;
		}
	}

	private class StreamFlushState extends PacketHandler
	{
		@Override
		Packet handlePacket(Packet packet, Bundle arg)
		{
			// Once all data has been flushed, check to see if we sent all of our data.
			int size = packet.getInt(8, 2, true);
			byte[] data = arg.getByteArray("DATASTREAM");
			if (data != null)
			{
				if (data.length == size)
				{
					complete();

					int did = arg.getInt("DEVICEID");

					Message msg = Message.obtain(getHandler(), getClientResponse());
					Bundle bundle = new Bundle();
					bundle.putInt("MESHREQUESTID", getUniqueHandle());
					bundle.putInt("DEVICEID", did);
					bundle.putByteArray("DATA", data);
					msg.setData(bundle);
					msg.sendToTarget();
				}
			}

			return null;
		}
	}

	private class ResetState extends ResponseHandler
	{
		@Override
		void handle(Bundle arg)
		{
			// This rewinds the outgoing stream to offset 0 and marks the machine running when
			// state 3 invokes this callback.
			streamOffset = 0;
			setRunning(true);
		}
	}

	// Handles incoming stream data fragments and acknowledges the bytes received so far.
	private class StreamDataState extends PacketHandler
	{
		@Override
		Packet handlePacket(Packet packet, Bundle arg0)
		{
			int sqn = packet.getInt(8, 2, true);
			int did = packet.getInt(3, 2, true);

			// A fragment is accepted only if its offset equals receivedBytes. For example, with 16
			// bytes received, a fragment at 16 carrying 8 bytes is posted and the ack says 24,
			// while a repeat at 8 is not posted and the ack still says 16.
			if (sqn == receivedBytes)
			{
				// Get fragment data.
				byte[] incData = packet.getBytes(10, packet.getLength() - 10, false);

				Message msg = Message.obtain(getHandler(), 213);

				Bundle bundle = new Bundle();

				receivedBytes += incData.length;
				bundle.putByteArray("DATA", incData);
				bundle.putInt("DATASQN", sqn);
				bundle.putInt("MESHREQUESTID", getUniqueHandle());
				bundle.putInt("DEVICEID", did);
				msg.setData(bundle);
				msg.sendToTarget();
			}

			// Build the new request acknowledgement packet.
			Packet ack = McpSession.getInstance().buildPacket(10, (byte) 114,
					McpSession.getInstance().getLocalDeviceId(),
					did);
			// The acknowledgement is returned even for rejected fragments, and it always carries
			// the current receivedBytes.
			ack.putInt(receivedBytes, 8, 2, true);
			return ack;
		}
	}

	// Handles stream start and end commands, which carry the stream length.
	private final class StreamStartState extends PacketHandler
	{
		@Override
		Packet handlePacket(Packet packet, Bundle arg0)
		{
			int packetSize = packet.getInt(8, 2, true);
			int did = packet.getInt(3, 2, true);

			Packet ack = McpSession.getInstance().buildPacket(10, (byte) 114,
					McpSession.getInstance().getLocalDeviceId(),
					did);

			// A zero length, or one below what has been received, (re)starts reception from that offset.
			if (packetSize == 0 || packetSize < receivedBytes)
			{
				changeState(4);
				receivedBytes = packetSize;
			} else
			{
				if (receivedBytes != packetSize)
				{
					complete();
					return null;
				}

				changeState(0);

				Message msg = Message.obtain(getHandler(), 215);
				Bundle bundle = new Bundle();
				bundle.putInt("MESHREQUESTID", getUniqueHandle());
				bundle.putInt("DEVICEID", did);
				bundle.putInt("DATALENGTH", packetSize);
				msg.setData(bundle);
				msg.sendToTarget();
			}

			// Respond with a stream start acknowledgement.
			ack.putInt(packetSize, 8, 2, true);
			return ack;
		}
	}

	// Answers the device's data requests with the next fragment of the outgoing stream.
	private class DataStreamSendState extends PacketHandler
	{
		@Override
		Packet handlePacket(Packet packet, Bundle data)
		{
			Packet rsp;

			// Without the outgoing stream in the state data nothing can be sent, so the request is
			// completed at once.
			if (data == null || !data.containsKey("DATASTREAM"))
			{
				Log.e("Mesh:McpStateMachine", "Failed to get state data!");
				complete();
				return null;
			}

			// Check for area of stream to send
			byte[] stream = data.getByteArray("DATASTREAM");
			// Extract the device id.
			int did = packet.getInt(3, 2, true);
			int sqnStart = packet.getInt(8, 2, true);

			// The device's requested offset selects up to 8 bytes. For example, with a 20-byte
			// stream and offset 16, 4 bytes are sent in a 14-byte packet. Any offset of 20 or more
			// sends opcode 112 with the total length and moves to state 6.
			if (sqnStart < stream.length)
			{
				streamOffset = sqnStart;
				int dataSize = Math.min(stream.length - streamOffset, 8);
				rsp = McpSession.getInstance().buildPacket(dataSize + 10, (byte) 113,
						McpSession.getInstance().getLocalDeviceId(),
						did);

				rsp.putInt(streamOffset, 8, 2, true);
				rsp.putBytes(stream, streamOffset, 10, dataSize, false);
			} else
			{
				rsp = McpSession.getInstance().buildPacket(10, (byte) 112,
						McpSession.getInstance().getLocalDeviceId(),
						did);

				rsp.putInt(data.getByteArray("DATASTREAM").length, 8, 2, true);
				changeState(6);
			}

			return rsp;
		}
	}

	private final class StreamRxState extends PacketHandler
	{

		@Override
		Packet handlePacket(Packet packet, Bundle arg)
		{
			// The whole payload from offset 8 to the end goes out as a single 214 message, and the
			// request completes without a reply packet.
			int length = packet.getLength() - 8;
			byte[] data = packet.getBytes(8, length, false);

			int did = packet.getInt(3, 2, true);
			Message msg = Message.obtain(getHandler(), 214);

			Bundle bundle = new Bundle();

			bundle.putByteArray("DATA", data);
			bundle.putInt("DEVICEID", did);
			bundle.putInt("MESHREQUESTID", getUniqueHandle());
			msg.setData(bundle);
			msg.sendToTarget();

			complete();
			return null;
		}

	}
}
