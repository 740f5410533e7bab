package com.calterex.internal.mesh_le;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;

import com.calterex.ixteno.LeScanCallback;
import com.calterex.ixteno.MeshConstants;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.HashSet;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Implements the client portion of CSR Mesh to provide connectivity to devices
 * in a mesh with an Android device.
 * <p>
 * The client relies on a user-implemented message handler to receive messages.
 * The message handler that receives incoming messages is set with the setHandler method.
 */
public final class BleMeshClient
{
	private boolean scanningEnabled = false;
	private boolean discoveryReportsEnabled;
	private HashSet<Integer> seenDevices = new HashSet<Integer>();
	private AtomicBoolean associationInProgress = new AtomicBoolean(false);
	private final ClientHandler messageHandler = new ClientHandler(this);
	private Handler callbackHandler;
	private WeakReference<Context> contextRef;
	private final static byte[] ADV_SIGNATURE = new byte[]{(byte) 0xf1, (byte) 0xfe};
	private static final HashMap<Character, Long> SHORT_CODE_VALUES = new HashMap<Character, Long>();

	/**
	 * The 32 accepted short-code characters, each worth a 5-bit value from 0 to 31. Lookups are
	 * case-sensitive, so 'B' is 0 and 'b' is 1. Any other character makes a short code invalid.
	 */
	static
	{
		SHORT_CODE_VALUES.put('B', 0L);
		SHORT_CODE_VALUES.put('b', 1L);
		SHORT_CODE_VALUES.put('C', 2L);
		SHORT_CODE_VALUES.put('D', 3L);
		SHORT_CODE_VALUES.put('d', 4L);
		SHORT_CODE_VALUES.put('F', 5L);
		SHORT_CODE_VALUES.put('f', 6L);
		SHORT_CODE_VALUES.put('G', 7L);
		SHORT_CODE_VALUES.put('g', 8L);
		SHORT_CODE_VALUES.put('H', 9L);
		SHORT_CODE_VALUES.put('h', 10L);
		SHORT_CODE_VALUES.put('K', 11L);
		SHORT_CODE_VALUES.put('L', 12L);
		SHORT_CODE_VALUES.put('M', 13L);
		SHORT_CODE_VALUES.put('m', 14L);
		SHORT_CODE_VALUES.put('N', 15L);
		SHORT_CODE_VALUES.put('n', 16L);
		SHORT_CODE_VALUES.put('P', 17L);
		SHORT_CODE_VALUES.put('p', 18L);
		SHORT_CODE_VALUES.put('R', 19L);
		SHORT_CODE_VALUES.put('r', 20L);
		SHORT_CODE_VALUES.put('T', 21L);
		SHORT_CODE_VALUES.put('t', 22L);
		SHORT_CODE_VALUES.put('U', 23L);
		SHORT_CODE_VALUES.put('V', 24L);
		SHORT_CODE_VALUES.put('W', 25L);
		SHORT_CODE_VALUES.put('X', 26L);
		SHORT_CODE_VALUES.put('4', 27L);
		SHORT_CODE_VALUES.put('5', 28L);
		SHORT_CODE_VALUES.put('6', 29L);
		SHORT_CODE_VALUES.put('8', 30L);
		SHORT_CODE_VALUES.put('9', 31L);
	}

	/**
	 * Only a weak reference is kept, so registerHandlers may pass null to Transmitter.initialise
	 * once the context has been collected.
	 */
	public BleMeshClient(Context context)
	{
		if (context == null)
			throw new NullPointerException("Context cannot be null.");
		contextRef = new WeakReference<Context>(context);
	}

	/**
	 * Connect to a device.
	 * @param device the device to connect
	 */
	public void connect(BluetoothDevice device)
	{
		if (device == null)
			throw new IllegalArgumentException("You must specify a BluetoothDevice object to connect to.");

		registerHandlers();

		Transmitter.connect(device);
	}

	/**
	 * Connect automatically to up to countAutoConnect bridges; 0 stops it.
	 */
	public void autoConnect(int autoId, long activeTime, long inactiveTime, int countAutoConnect)
	{
		registerHandlers();

		Transmitter.autoConnect(autoId, activeTime, inactiveTime, countAutoConnect);
	}

	/**
	 * Disconnects from the currently connected device.
	 */
	public void disconnect()
	{
		Transmitter.disconnect();
	}

	/**
	 * Disconnects from the bridge with the given address.
	 *
	 * @param address the bridge's Bluetooth address.
	 */
	public void disconnect(String address)
	{
		Transmitter.disconnect(address);
	}

	/**
	 * Enable or disable the receiving of notifications and advertising scanning.
	 * At least one of them must be enabled.
	 *
	 * @param notify true to enable receiving notifications.
	 * @param scan	 true to enable scanning for devices in advertising mode.
	 */
	public void enableNotificationsAndScanning(boolean notify, boolean scan)
	{
		// Passing false for both throws before anything changes, so one of the two always stays
		// enabled.
		if (!notify && !scan)
			throw new IllegalArgumentException("At least one of notifications or scanning must be enabled.");

		Transmitter.enableNotifications(notify);
		Transmitter.enableScanning(scan);
	}

	/**
	 * Runs again on every connect, autoConnect and setHandler call, so Transmitter is initialised
	 * with the callback handler current at that time.
	 */
	public void registerHandlers()
	{
		// Start the packet router.
		PacketRouter.getInstance().startThreads();

		// Register our handler to provide callbacks to the handler passed by the user.
		AssociationManager.getInstance().startWithHandler(messageHandler);
		McpSession.getInstance().startWithHandler(messageHandler);

		Transmitter.initialise(contextRef.get(), callbackHandler);
	}

	/**
	 * Static, with only a weak reference to the client, so queued messages never keep the client
	 * alive. Once the client has been collected, messages are dropped.
	 */
	private static class ClientHandler extends Handler
	{
		private final WeakReference<BleMeshClient> clientRef;

		public ClientHandler(BleMeshClient client)
		{
			clientRef = new WeakReference<BleMeshClient>(client);
		}

		@Override
		public void handleMessage(Message msg)
		{
			BleMeshClient client = clientRef.get();
			if (client == null)
				return;

			switch (msg.what)
			{
				// Discovery reports are only forwarded while they are enabled.
				case 101:
					if (client.discoveryReportsEnabled)
						client.sendMessage(client.callbackHandler, msg.what, msg.getData());
					break;
				case 102:
					// Allow new association requests to occur.
					client.associationInProgress.set(false);
					client.sendMessage(client.callbackHandler, msg.what, msg.getData());
					break;
				// Message 103 reaches the user as a 201 message whose EXPECTEDMESSAGE is 102,
				// carrying the UUID hash and the request id.
				case 103:
				{
					client.associationInProgress.set(false);
					// Create a bundle for the association response.
					Bundle b = new Bundle();
					b.putInt("EXPECTEDMESSAGE", 102);
					b.putInt("UUIDHASH31", msg.getData().getInt("UUIDHASH31"));
					b.putInt("MESHREQUESTID", msg.getData().getInt("MESHREQUESTID"));
					client.sendMessage(client.callbackHandler, 201, b);
					break;
				}
				// Message 223 reaches the user as 224 with only the request id, the same shape
				// McpStateMachine.onFailure sends.
				case 223:
					client.associationInProgress.set(false);
					// Create a bundle for the timeout response.
					Bundle b = new Bundle();
					b.putInt("MESHREQUESTID", msg.getData().getInt("MESHREQUESTID"));
					client.sendMessage(client.callbackHandler, 224, b);
					break;

				default:
					client.sendMessage(client.callbackHandler, msg.what, msg.getData());
					break;
			}
		}
	}

	/**
	 * Set the callback handler object and register the internal handlers.
	 *
	 * @param handler the new message handler.
	 */
	public void setHandler(Handler handler)
	{
		// The handler must be stored before registerHandlers runs, because that method passes it
		// on to Transmitter.
		callbackHandler = handler;
		registerHandlers();
	}

	/**
	 * Set the scan callback.
	 *
	 * @param callback the callback to call when a scan result is available
	 */
	public void setScanCallback(LeScanCallback callback)
	{
		if (callback == null)
			throw new IllegalArgumentException("Scan callback cannot be null.");

		Transmitter.setScanCallback(callback);
	}

	/**
	 * Parse the advertising data using the client scanning functionality.
	 *
	 * @param device	The device which sent the advert
	 * @param data	   The raw advert data
	 * @param rssi	   The RSSI strength
	 *
	 * @return true if the advert is a CSR mesh advert.
	 */
	public boolean parseScanRecord(BluetoothDevice device, byte[] data, int rssi)
	{
		// Walks the record as length-prefixed structures, where the length byte counts a type byte
		// plus its data. The first mesh structure found decides the result, and later ones are not
		// examined.
		if (device == null || data == null || data.length <= 0)
			throw new IllegalArgumentException("Invalid scan record.");

		// Ignore packets which do not contain CSRmesh data.
		// Service data for the mesh UUID is passed on as scan data.
		long now = SystemClock.elapsedRealtimeNanos();
		int pos = 0;
		while (pos < data.length)
		{
			// The length byte is read signed, so values above 0x7f come out negative and the walk
			// then advances by a single byte.
			int len = data[pos];
			// A structure whose declared length reaches or passes the end of the record rejects
			// the whole record.
			if (len > 0 && pos + len >= data.length)
				return false;
			// Matches service data (type 0x16) whose two UUID bytes equal ADV_SIGNATURE. The len >
			// 3 test keeps index pos + 3 inside the structure.
			if (len > 3 && data[pos + 1] == 0x16 && data[pos + 2] == ADV_SIGNATURE[0] &&
					(data[pos + 3] == ADV_SIGNATURE[1]))
			{
				// The structure must also end within the first 31 bytes of the record.
				if (pos + 1 + len > Math.min(31, data.length))
					return false;

				// Only the bytes after the type byte and the two UUID bytes are passed on. For len
				// 10 that is 7 bytes, copied from pos + 4.
				byte[] serviceData = new byte[len - 3];
				System.arraycopy(data, pos + 4, serviceData, 0, serviceData.length);
				Transmitter.handleScanData(serviceData, rssi);
				return true;
			}

			// A complete 16-bit service UUID list starting with the mesh UUID marks a mesh advert.
			if (len > 2 && data[pos + 1] == 03 && data[pos + 2] == ADV_SIGNATURE[0] &&
					(data[pos + 3] == ADV_SIGNATURE[1]))
			{
				// The whole raw record is queued here, not just this structure, together with the
				// time taken before the walk began. 03 is the complete 16-bit UUID list type.
				Transmitter.post(new ScanEvent(device, data, rssi, now));
				return true;
			}

			// A zero length ends the walk, because the remaining bytes carry no structures.
			if (len == 0)
				break;
			pos += Math.max(len + 1, 1);
		}
		return false;
	}

	/**
	 * Enable or disable scanning for mesh enabled devices.
	 */
	public void setScanEnabled(boolean enable)
	{
		// Disabling while already disabled does nothing. Otherwise the stored flag is whatever
		// Transmitter reports, which may differ from the request.
		if (!enable && !scanningEnabled)
			return;

		scanningEnabled = Transmitter.setScanEnabled(enable);
	}

	/**
	 * Enable or disable the reports of devices discovered (MESSAGE_DEVICE_DISCOVERED).
	 *
	 * @param enable true to start reporting discovered devices.
	 */
	public void setDiscoveryReportsEnabled(boolean enable)
	{
		if (discoveryReportsEnabled != enable)
		{
			if (!enable)
			{
				Transmitter.setDiscoveryReportsEnabled(false);
				// Clearing here means the next enable starts with an empty seenDevices set.
				seenDevices.clear();
			} else
			{
				Transmitter.setDiscoveryReportsEnabled(true);
			}
			discoveryReportsEnabled = enable;
		}
	}

	/**
	 * Associate with a device.
	 * @return the request id.
	 */
	public int associate(int uuidHash, long authorisationCode, boolean useAuthorisation, int newDeviceId)
	{
		checkUuidHash(uuidHash);

		// The flag is set atomically, so two concurrent calls cannot both start an association. It
		// is cleared when the handler sees message 102, 103 or 223.
		if (associationInProgress.getAndSet(true))
			throw new MeshException("Association already in progress. Parallel association disabled");

		return AssociationManager.getInstance().startAssociation(uuidHash, authorisationCode, useAuthorisation, newDeviceId);
	}

	/**
	 * Make a device that is not yet associated attract attention, or stop.
	 */
	public void setAttentionPreAssociation(int uuidHash, boolean attractAttention, int durationMs)
	{
		checkUuidHash(uuidHash);

		AssociationManager.getInstance().sendAttention(uuidHash, attractAttention, durationMs);
	}

	/**
	 * Generate a 31-bit UUID hash using the standard UUID hashing algorithm.
	 *
	 * @param hash the UUID to hash
	 * @return a 31-bit UUID hash
	 */
	public static int uuidHash31(UUID hash)
	{
		if (hash == null)
			throw new IllegalArgumentException("UUID cannot be null.");

		// Create a UUID hash buffer and write in the UUID information.
		byte[] uuid = new byte[16];
		// The 16 bytes hold the most significant half first and are then reversed as a whole
		// before hashing. The hash result is cast to int.
		ByteUtils.writeLong(hash.getMostSignificantBits(), uuid, 0, 8, false);
		ByteUtils.writeLong(hash.getLeastSignificantBits(), uuid, 8, 8, false);

		// Reverse the byte order before hashing.
		ByteUtils.reverse(uuid);

		// Hash the UUID long hash to a 31-bit short hash.
		return (int) MeshSecurity.hashToLong(uuid, false, true);
	}

	/**
	 * Convert a short code into a UUID hash.
	 *
	 * @param code the short code to convert
	 * @return a valid 31-bit UUID hash
	 */
	public static int shortCodeToUuidHash(String code)
	{
		// The mask keeps the result within 31 bits, so it passes checkUuidHash.
		return (int) (decodeShortCode(code).uuidHash & 0x7fffffff);
	}

	/**
	 * Convert a short code into a association key.
	 *
	 * @param code the short code to convert
	 * @return the association key
	 */
	public static long shortCodeToKey(String code)
	{
		return decodeShortCode(code).key;
	}

	/**
	 * Set a user-specified pass phrase that is required for use by the Mesh Control Protocol (MCP).
	 * <p>
	 * The pass phrase is used to generate an internal encryption key. A null or empty pass phrase
	 * is rejected.
	 *
	 * @param passPhrase the pass phrase string to use for key generation.
	 */
	public void setPassPhrase(String passPhrase)
	{
		if (passPhrase == null || passPhrase.length() == 0)
			throw new IllegalArgumentException("Invalid pass phrase.");

		MeshSecurity.storeKey("NETKEY", passPhrase, "\0MCP");
	}

	/**
	 * Set the timeout used for receiving responses.
	 *
	 * @param timeoutMs the timeout in milliseconds to wait for a response. Valid values are 100 to
	 *				  60000 milliseconds.
	 */
	public void setTimeout(long timeoutMs)
	{
		if (timeoutMs < MeshConstants.MIN_RESEND_INTERVAL_TIME_MS || timeoutMs > MeshConstants.MAX_RESEND_INTERVAL_TIME_MS)
			throw new IllegalArgumentException("Time out value must be between 100 and 60000 ms.");

		PacketRouter.getInstance().setTimeoutMillis(timeoutMs);
	}

	/**
	 * Set the device Id this phone sends from.
	 *
	 * @param deviceId the device Id, in the range 1 to 0xffff.
	 */
	public void setDeviceId(int deviceId)
	{
		if (deviceId < MeshConstants.MIN_ASSIGNABLE_DEVICE_ID || deviceId > MeshConstants.MAX_DEVICE_ID)
			throw new IllegalArgumentException("Device id out of range. Must be between " +
					String.format("0x%4x and 0x%4x.", MeshConstants.MIN_ASSIGNABLE_DEVICE_ID, MeshConstants.MAX_DEVICE_ID));

		// The id is stored as a 16-bit short, so ids above 0x7fff are held as negative values.
		// getDeviceId masks with 0xffff to undo this: 0x8001 is stored as -32767 and read back as
		// 0x8001.
		McpSession.getInstance().setLocalDeviceId((short) (deviceId & 0xffff));
	}

	/**
	 * Get the device Id this phone sends from.
	 */
	public int getDeviceId()
	{
		return McpSession.getInstance().getLocalDeviceId() & 0xffff;
	}

	/**
	 * Set the number of times each packet is resent.
	 *
	 * @param num the number of times to resend the packets in the range 0 to 100.
	 */
	public void setRetries(int num)
	{
		if (num < MeshConstants.MIN_RETRIES || num > MeshConstants.MAX_RETRIES)
			throw new IllegalArgumentException(
					String.format("Number of retries must be between %d and %d.", MeshConstants.MIN_RETRIES, MeshConstants.MAX_RETRIES));

		PacketRouter.getInstance().setRetryCount(num);
	}

	/**
	 * Set the TTL for CSRmesh messages.
	 *
	 * @param ttl the TTL value is treated as a byte value and so can be in the range 0 to 0xff.
	 */
	public void setTtl(int ttl)
	{
		if (ttl < MeshConstants.MIN_TTL || ttl > MeshConstants.MAX_TTL)
			throw new IllegalArgumentException(
					String.format("TTL should be in the range %d to %d", MeshConstants.MIN_TTL, MeshConstants.MAX_TTL));

		PacketRouter.getInstance().setTtl(ttl);
	}

	public int getTtl()
	{
		return PacketRouter.getInstance().getTtl();
	}

	/**
	 * Cancel the request with the given id, if its state allows it.
	 *
	 * @param requestId the request to cancel.
	 */
	public void cancelTransaction(int requestId)
	{
		cancelRequest(requestId, false);
	}

	/**
	 * Cancel the request with the given id, whatever its state.
	 *
	 * @param requestId the request to cancel.
	 */
	public void killTransaction(int requestId)
	{
		cancelRequest(requestId, true);
	}

	// Cancel a request, trying MCP first, then MASP.
	private void cancelRequest(int requestId, boolean force)
	{
		// MCP is tried first. AssociationManager is asked only when McpSession returns false, and
		// force cancels whatever the request's state.
		if (!McpSession.getInstance().cancelRequest(requestId, force))
			AssociationManager.getInstance().cancelRequest(requestId, force);
	}

	static void checkUuidHash(int uuidHash)
	{
		// Only the top bit is tested, so every negative int is rejected and every non-negative int
		// is accepted.
		if ((uuidHash & 0x80000000) != 0)
			throw new IllegalArgumentException("Invalid UUID hash - should only be 31-bits.");
	}

	static void checkDeviceId(int deviceId)
	{
		if (deviceId < MeshConstants.MIN_DEVICE_ID || deviceId > MeshConstants.MAX_DEVICE_ID)
			throw new IllegalArgumentException("Device id out of range. Must be between " +
					String.format("0x%4x and 0x%4x.", MeshConstants.MIN_DEVICE_ID, MeshConstants.MAX_DEVICE_ID));
	}

	/**
	 * With no callback handler set, messages are dropped.
	 */
	private void sendMessage(Handler handler, int msg, Bundle data)
	{
		if (handler != null)
		{
			Message m = Message.obtain(handler, msg);
			m.setData(data);
			m.sendToTarget();
		}
	}

	private static class ShortCodeParts
	{
		public long uuidHash;
		public long key;
	}

	/**
	 * Layout of a 24-character short code. Every fifth character (indices 4, 9, 14 and 19) is
	 * skipped without being checked, which leaves 20 symbols of 5 bits each. Symbols 0 to 5 and
	 * the top bit of symbol 6 form the 31-bit UUID hash. The low 4 bits of symbol 6 and symbols 7
	 * to 18 form the 64-bit key. Symbol 19 only takes part in the checksum.
	 */
	private static ShortCodeParts decodeShortCode(String code)
	{
		if (code == null || code.length() != 24)
			throw new IllegalArgumentException("Short code is not valid.");

		// Initialise all the variables to default values.
		long checksum = 0;
		ShortCodeParts parts = new ShortCodeParts();
		long values[] = new long[20];
		int outPos = 0;

		for (int i = 0; i < code.length(); i++)
		{
			if ((i + 1) % 5 != 0)
			{
				Long c = SHORT_CODE_VALUES.get(code.charAt(i));
				if (c == null)
					throw new IllegalArgumentException("Short code is not valid.");
				// The sum of all 20 symbol values must be a multiple of 32. For example, symbols
				// summing to 64 pass and a sum of 65 fails.
				checksum += c;
				values[outPos++] = c;
			}
		}

		// If the checksum is not a multiple of 32 then this is an invalid short code.
		if (checksum % 32 != 0)
			throw new IllegalArgumentException("Short code is not valid - checksum check failed.");

		// Combine the characters together to extract the UUID hash.
		parts.uuidHash = (values[0] & 0x1f) << 26 | (values[1] & 0x1f) << 21 |
				(values[2] & 0x1f) << 16 | (values[3] & 0x1f) << 11 | (values[4] & 0x1f) << 6 |
				(values[5] & 0x1f) << 1 | (values[6] & 0x10L) >> 4;

		// Extract the association key.
		parts.key = (values[6] & 0x0f) << 60 | (values[7] & 0x1f) << 55 |
				(values[8] & 0x1f) << 50 | (values[9] & 0x1f) << 45 | (values[10] & 0x1f) << 40 |
				(values[11] & 0x1f) << 35 | (values[12] & 0x1f) << 30 | (values[13] & 0x1f) << 25 |
				(values[14] & 0x1f) << 20 | (values[15] & 0x1f) << 15 | (values[16] & 0x1f) << 10 |
				(values[17] & 0x1f) << 5 | (values[18] & 0x1f);
		// The shifts are done on longs, so symbol 6's low bits land in bits 60 to 63 and the key
		// may be negative. The UUID hash never exceeds 31 bits; for example, a first symbol of 1
		// contributes 1 << 26 = 67108864.
		return parts;
	}
}
