package com.calterex.internal.mesh_le;

import android.util.Log;

import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.UUID;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Packet Transport Layer. Singleton class providing the interface to the
 * BLE transport
 * 
 */
final class PacketRouter {
	private static final PacketRouter instance = new PacketRouter();

	private ArrayBlockingQueue<Packet> sendQueue = new ArrayBlockingQueue<Packet>(
			10);
	private ArrayBlockingQueue<Packet> receiveQueue = new ArrayBlockingQueue<Packet>(
			10);

	private long timeoutMillis = 500L;
	private int retryCount = 20;

	private AtomicBoolean started = new AtomicBoolean(
			false);

	private LinkedHashSet<Long> seenIds = new LinkedHashSet<Long>(100);

	/**
	 * Private constructor to prevent instantiation of this singleton.
	 */
	private PacketRouter() {
		MeshSecurity.storeKey("MASPKEY", "", "\0MASP");
		try {
			MeshSecurity.getKey("NETKEY");
		} catch (IndexOutOfBoundsException ioobe) {
			MeshSecurity.storeKey("NETKEY", UUID.randomUUID().toString(), "\0MCP");
		}
		MeshSecurity.initKeys();
	}

	/**
	 * Method to retrieve the singleton instance of PTL for use by other classes
	 * 
	 * @return the singleton instance of PTL
	 */
	static PacketRouter getInstance() {
		return instance;
	}

	/**
	 * Method to set the timeout measured in milliseconds between unsuccessful
	 * attempts before giving up trying to deliver packet
	 * 
	 * @param timeout
	 *            Timeout in millisconds
	 */
	public void setTimeoutMillis(long timeout) {
		timeoutMillis = timeout;
	}

	/**
	 * Method to retrieve the timeout measured in milliseconds between
	 * unsuccessful attempts before giving up trying to deliver packet
	 */
	public long getTimeoutMillis() {
		return timeoutMillis;
	}

	/**
	 * Method to set number of retries after timing out before giving up
	 * 
	 * @param count
	 *            Number of retries
	 */
	public void setRetryCount(int count) {
		retryCount = count + 1;
	}

	/**
	 * Method to retrieve the number of retries after timing out before giving
	 * up
	 * 
	 * @return The number of retries before giving up
	 */
	public int getRetryCount() {
		return retryCount;
	}

	/**
	 * Method that starts up the worker threads responsible for sending and
	 * receiving to BLE transport
	 */
	void startThreads() {
		if (started.compareAndSet(false, true)) {
			(new Thread(receiveLoop)).start();
			(new Thread(sendLoop)).start();
		}
	}

	/**
	 * Enqueue a packet onto the receiveQueue
	 * 
	 * @param p
	 *            the packet to add to queue
	 */
	void enqueueReceive(Packet p) {
		try {
			if (receiveQueue != null) {
				receiveQueue.put(p);
			}
		} catch (InterruptedException e) {
			// Interrupted while waiting for space in the queue.
		}
	}

	/**
	 * Enqueue a packet onto the sendQueue
	 * 
	 * @param p
	 *            the packet to add to queue
	 */
	void enqueueSend(Packet p) {
		try {
			if (sendQueue != null) {
				sendQueue.put(p);
			}
		} catch (InterruptedException e) {
			// Interrupted while waiting for space in the queue.
		}
	}

	private synchronized void rememberId(long id) {
		if (seenIds.size() >= 100) {
			Iterator<Long> i = seenIds.iterator();
			i.next();
			i.remove();

			seenIds.add(id);
		} else {
			seenIds.add(id);
		}
	}

	/**
	 * Method the handles packets received from the stream loop.
	 * 
	 * This method checks ids, verifies the MAC against the known keys,
	 * decrypts the data and passes it to the processing threads for the
	 * matching protocol.
	 * 
	 * @param packet
	 *            the received packet
	 */
	void handleReceived(Packet packet) {
		if (packet.getLength() - 9 <= 0) {
			return;
		}

		// Attempt to strip MIC and TTL
		byte[] buff = packet.getBytes(0, packet.getLength() - 9, false);

		// The MIC is the packet id
		long id = packet.getLong(buff.length, 8, false);

		// Duplicate packet detected.
		synchronized (this) {
			if (seenIds.contains(id)) {
				return;
			}
		}

		rememberId(id);

		byte[] mac = packet.getBytes(buff.length, 8, false);

		byte ttl = packet.getByte(buff.length + 8);

		byte[] bufferMac = MeshSecurity.macWithKey("NETKEY", buff);

		// Attempt to find the handler by analyzing the MAC
		if (bufferMac != null && Arrays.equals(mac, bufferMac)) {
			if (buff.length < 8) {
				Log.e("Mesh:MTL",
						"Bad MCP packet received. Length is too short (length= "
								+ buff.length + ")");
			}

			try {
				McpSession.getInstance().decrypt(buff);
			} catch (ProtocolException e) {
				Log.e("Mesh:MTL",
						"Failed to decrypt MCP packet. Dropped.");
				return;
			}

			// Queue for processing
			McpSession.getInstance().deliverReceived(
					new Packet(Packet.MessageType.MCP, buff, packet.getRssi(),
							ttl, packet.getId()));
		} else {
			bufferMac = MeshSecurity.macWithKey("MASPKEY", buff);

			if (bufferMac != null && Arrays.equals(mac, bufferMac)) {
				AssociationManager.getInstance().decrypt(buff);

				// Queue for processing
				AssociationManager.getInstance().deliverReceived(
                        new Packet(Packet.MessageType.MASP, buff,
								packet.getRssi(), ttl, packet.getId()));
			}
		}
	}

	/**
	 * Method responsible for preparing the packet for transmission and passing
	 * it onto the correct layer.
	 * 
	 * This method encrypts the data within the packet based on the handler
	 * responsible for processing the packet and appends the MAC and the
	 * TTL byte
	 * 
	 * @param packet
	 *            the packet to send
	 */
	void sendPacket(Packet packet) {
		byte[] encrypted = null;
		byte[] mac = null;

		final byte ttlByte = (byte) (ttl & 0xFF);

		if (packet.getType() == Packet.MessageType.MASP) {
			encrypted = AssociationManager.getInstance().encrypt(
					packet.getDataCopy());
			if (encrypted != null) {
				mac = MeshSecurity.macWithKey("MASPKEY", encrypted);
			}
		} else if (packet.getType() == Packet.MessageType.MCP) {
			try {
				encrypted = McpSession.getInstance().encrypt(
						packet.getDataCopy());
			} catch (ProtocolException e) {
			}
			if (encrypted != null) {
				mac = MeshSecurity.macWithKey("NETKEY", encrypted);
			}
		}

		if (encrypted == null) {
			Log.e("Mesh:MTL", "Encryption failed! Packet not sent.");
		} else {
			byte[] data;
			data = new byte[encrypted.length + 8 + 1];

			rememberId(ByteUtils.readLong(mac, 0, 8, false));
			// Populate packet buffer
			System.arraycopy(encrypted, 0, data, 0, encrypted.length);
			System.arraycopy(mac, 0, data, encrypted.length, 8);
			data[data.length - 1] = ttlByte;

			// Transmit
			Transmitter.send(data);
		}
	}

	private int ttl = 0xFF;
	private int spareSequence = 0xFF;

	/**
	 * Retrieve the TTL byte appended to sent packets
	 * 
	 * @return TTL used for sent packets
	 */
	public int getTtl() {
		return ttl;
	}
	
	/**
	 * Method to set the TTL byte appended to sent packets
	 * 
	 * @param ttl
	 *            the new TTL
	 */
	public void setTtl(int ttl) {
		this.ttl = ttl;
	}

	private Runnable receiveLoop = new Runnable() {
		/**
		 * Thread loop which takes received packets from the queue and handles
		 * them
		 */
		public void run() {
			while (!Thread.currentThread().isInterrupted()) {
				try {
					Packet p = receiveQueue.take();

					handleReceived(p);
				} catch (InterruptedException e) {
					// Thread has been interrupted.
					break;
				}
			}
		}

	};

	private Runnable sendLoop = new Runnable() {
		public void run() {
			while (!Thread.currentThread().isInterrupted()) {
				try {
					// See if we can take the next packet.
					Packet p = sendQueue.take();

					sendPacket(p);
				} catch (InterruptedException e) {
					// Thread has been interrupted.
					break;
				}
			}
		}

	};
}
