/*
 * A looper thread that serialises request routing by posting every send and receive as a Message
 * to its own handler. MessageRouter then decides whether a packet goes to an active worker, to a
 * recycled or new worker, or into the pending list. Finished workers report back with message 3,
 * which frees their machine id and may dispatch one pending request. Subclasses decide how device
 * and machine ids come from packets and how workers are built. startWithHandler must come first,
 * because every send path blocks in waitForHandler until run() has created the handler.
 */
package com.calterex.internal.mesh_le;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

/*package*/ abstract class MeshRequestThread extends Thread {
	/*
	 * Routes device requests to a pool of worker threads.  Each active
	 * worker is keyed by its machine id.  A request for a machine id
	 * that already has an active worker, or one that arrives when the
	 * worker limit is reached, is kept in the pendingRequests list.
	 * 
	 * When a worker completes it is moved to the idleWorkers list and
	 * the first suitable pending request is dispatched.
	 */
	private static enum Direction {
		/**
		 * SEND entries originate from message 2 (outgoing requests) and RECEIVE entries from
		 * message 1 (packets delivered from a peer).
		 */
		SEND,
		RECEIVE
	};
	
	/**
	 * Snapshot of a dispatch call kept for later. key holds the device id, and the machine id is
	 * recomputed from it when the request is retried.
	 */
	private class PendingRequest {
		Direction direction;
		int key;
		Packet packet;
		int stateId;
		int expectedProcessorRsp;
		int expectedClientRsp;
		int requestId;
		Bundle stateData;
		
		public PendingRequest(Direction direction, int key, Packet packet, int stateId, 
				int expectedProcessorRsp, int expectedClientRsp, int requestId, Bundle stateData) {
			this.direction = direction;
			this.key = key;
			this.packet = packet;
			this.stateId = stateId;
			this.expectedProcessorRsp = expectedProcessorRsp;
			this.expectedClientRsp = expectedClientRsp;
			this.requestId = requestId;
			if(stateData != null) {
				this.stateData = stateData;
			}
		}
	}

	/**
	 * This atomic integer to used to generate unique ids for every
	 * request sent to the processor. This id can be used by the client
	 * application to cancel an ongoing request. 
	 */
	private static AtomicInteger requestCounter = new AtomicInteger(1);
	
	/**
	 * Receives every message whose what is not 1, 2 or 3, with the original data attached.
	 */
	Handler clientHandler = null;
	/**
	 * Created on the looper thread inside run() under this object's lock, and read by
	 * waitForHandler.
	 */
	Handler handler;
    /**
     * When false, a machine id with no worker only gets one while activeWorkers is empty.
     * Otherwise sends are queued and received packets are dropped.
     */
    private boolean acceptAnyDevice = false;
	
	/**
	 * Finished workers are recycled from here before dispatch creates new ones.
	 */
	private ArrayList<StateMachine> idleWorkers = new ArrayList<StateMachine>(10);
	/**
	 * Keyed by machine id, so at most one worker runs per machine id and later requests for it
	 * wait in pendingRequests.
	 */
	private HashMap<Long, StateMachine> activeWorkers = 
		new HashMap<Long, StateMachine>(10);
	private ArrayList<PendingRequest> pendingRequests = new ArrayList<PendingRequest>();
    /**
     * Counts workers ever created and is capped at 10 in dispatch. It is never decremented because
     * workers are reused through idleWorkers.
     */
    private int workerCount = 0;
    private static class MessageRouter extends Handler {
		private final WeakReference<MeshRequestThread> owner; 
		MessageRouter(MeshRequestThread owner) {
			this.owner = new WeakReference<MeshRequestThread>(owner);
		}
		@Override
		public void handleMessage (Message msg) {
	        Message m = null;
	        switch(msg.what) {
	        	/*
	        	 * Packet received from LE peer
	        	 */
	        	case 1:
	        		int rxDeviceId = msg.getData().getInt("RXDEVICEID");
	        		Packet rxPacket = (Packet)msg.getData().getParcelable("PACKET");
                    // Packets already owned by an active worker go straight into its queue. A new
                    // machine id is only dispatched under the rule set by acceptAnyDevice,
                    // otherwise the packet is discarded rather than queued.
                    long machineIdRx = this.owner.get().computeMachineId(rxDeviceId, rxPacket, false);

	        		if((rxPacket != null) 
	        		&& (!this.owner.get().isIgnored(rxPacket))) {
	        			if(this.owner.get().activeWorkers.containsKey(machineIdRx)) {
                            this.owner.get().activeWorkers.get(machineIdRx).postPacket(rxPacket);
	        			} else {
	        				if(this.owner.get().acceptAnyDevice || this.owner.get().activeWorkers.isEmpty()) {
	        					this.owner.get().dispatch(Direction.RECEIVE, rxDeviceId, rxPacket, 
        							false, 0, 0, 0, 0, null);
	        				}
	        			}
	        		}
	        		break;
	        		
	        	/*
	        	 * Device Comms request message
	        	 */
	        	case 2:
	        		// Requests store the destination id under the same RXDEVICEID key used for
	        		// received packets.
	        		int txDeviceId = msg.getData().getInt("RXDEVICEID");
	        		Packet txPacket = (Packet)msg.getData().getParcelable("PACKET");
	        		int txStateId = msg.getData().getInt("STATEID");
	        		long machineIdTx = this.owner.get().computeMachineId(
		        	txDeviceId, txPacket, true);
	        		int uniqueId = msg.getData().getInt("UNIQUEREQUESTID");
	        		int processorRsp = 0;
	        		int clientRsp = 0;
	        		// State 1 marks a processor request whose expected response is under
	        		// EXPECTEDPROCESSORRSP, while any other state carries the client response
	        		// instead.
	        		if(txStateId == 1) {
	        			processorRsp = msg.getData().getInt("EXPECTEDPROCESSORRSP");
	        		} else {
	        			clientRsp = msg.getData().getInt("EXPECTEDCLIENTRESPONSED");
	        		}
	        		Bundle stateData = null;
	        		if(msg.getData().containsKey("STATEDATA")) {
	        			stateData = msg.getData().getBundle("STATEDATA");
	        		}
	        		
	        		if(txPacket != null) {
		        		// A request for a machine id that is already busy is queued, so requests
		        		// to one machine run one after another.
		        		if(this.owner.get().activeWorkers.containsKey(machineIdTx)) {
                            this.owner.get().queuePending(Direction.SEND, txDeviceId, txPacket, 
		        				txStateId, processorRsp, clientRsp, uniqueId, stateData);
		        		} else {
		        			if(this.owner.get().acceptAnyDevice || this.owner.get().activeWorkers.isEmpty()) {
		        				this.owner.get().dispatch(Direction.SEND, txDeviceId, txPacket, true, txStateId, 
		        					processorRsp, clientRsp, uniqueId, stateData);
		        			} else {
		        				this.owner.get().queuePending(Direction.SEND, txDeviceId, txPacket, 
		        					txStateId, processorRsp, clientRsp, uniqueId, stateData);
		        			}
		        		}
	        		}
	        		break;
	        		
	        	case 3:
	        		// Sent when a worker finishes, and the machine id identifies which active
	        		// entry to release.
	        		long machineId = msg.getData().getLong("MACHINEID");
	        		
	        		if(this.owner.get().activeWorkers.containsKey(machineId)) {
	        			StateMachine w = this.owner.get().activeWorkers.remove(machineId);
	        			this.owner.get().idleWorkers.add(w);
	        		}
	        		// Dispatches at most one pending request, the first SEND whose machine id is
	        		// free or the first RECEIVE reached. Stopping right after remove keeps the
	        		// for-each iterator from running on a modified list.
	        		if(this.owner.get().pendingRequests.isEmpty() == false) {
	        			int index = 0;
	        			for(PendingRequest r : this.owner.get().pendingRequests) {
	        				if(r.direction == Direction.SEND) {
		        				if(this.owner.get().activeWorkers.containsKey(this.owner.get().computeMachineId(r.key, r.packet, true)) == false) {
		        					// index tracks the loop position, so remove(int) drops exactly
		        					// this entry.
		        					this.owner.get().pendingRequests.remove(index);
		        					this.owner.get().dispatch(Direction.SEND, r.key, r.packet, true, r.stateId, 
		        							r.expectedProcessorRsp, r.expectedClientRsp, r.requestId, r.stateData);
		        					break;
		        				}
	        				} else if(r.direction == Direction.RECEIVE) {
	        					this.owner.get().pendingRequests.remove(index);
	        					this.owner.get().dispatch(Direction.RECEIVE, r.key, r.packet, false, r.stateId, 
        							r.expectedProcessorRsp, r.expectedClientRsp, r.requestId, r.stateData);
	        					break;
	        				}
	        				index ++;
	        			}
	        		}
	        		break;
	        	default:
	        		/*
	        		 * pass data messages on to client
	        		 */
	        		m = Message.obtain(this.owner.get().clientHandler, msg.what);
	        		m.setData(msg.getData());
	        		m.sendToTarget();
	        		break;
	        }
		}
    };
    
	MeshRequestThread(boolean acceptAnyDevice) {
		this.acceptAnyDevice = acceptAnyDevice;
	}
	
	private AtomicBoolean started = new AtomicBoolean(false);
	
	void startWithHandler(Handler clientHandler) {
		this.clientHandler = clientHandler;
		// compareAndSet lets repeated calls replace the client handler while the thread itself is
		// started only once.
		if(started.compareAndSet(false, true)) {
			super.start();
		}
	}
	
	@Override
	public void run() {
		// The looper must be prepared before MessageRouter is constructed so the handler binds to
		// this thread.
		Looper.prepare();
        synchronized (this) {
        	this.handler = new MessageRouter(this);
            // Wakes any caller already blocked in waitForHandler.
            notifyAll();
        }
        Looper.loop();
	}
	
	private synchronized Handler waitForHandler() {
		while (handler == null) {
            try {
                // Interrupts are swallowed and the loop keeps waiting until the handler exists.
                wait();
            } catch (InterruptedException e) {
            }
        }
		return handler;
	}
	
	void deliverReceived(Packet p) {
		Message m = Message.obtain(waitForHandler(), 1);
		Bundle b = new Bundle();
		// The packet's source id is stored for message 1, which uses it to compute the machine id.
		b.putInt("RXDEVICEID", getSourceId(p));
        b.putParcelable("PACKET", p);
        m.setData(b);
        m.sendToTarget();
	}
	
	void routePacket(Packet p) {
		// Goes straight to PacketRouter and bypasses the worker and pending-request machinery
		// entirely.
		PacketRouter.getInstance().enqueueSend(p);
	}
	
	int sendRequestWithState(Packet p, int state, Bundle stateData, int clientRsp) {
		Message m = Message.obtain(waitForHandler(), 2);
		Bundle b = new Bundle();
		int deviceId = getDestinationId(p);
		int requestId = nextRequestId();
		b.putInt("RXDEVICEID", deviceId);
        b.putParcelable("PACKET", p);
        b.putInt("STATEID", state);
        b.putInt("UNIQUEREQUESTID", requestId);
        b.putInt("EXPECTEDCLIENTRESPONSED", clientRsp);
        b.putBundle("STATEDATA", stateData);
        m.setData(b);
        m.sendToTarget();
        // The id is returned at once, even though the request may still sit in pendingRequests.
        // Passing it to cancelRequest removes or cancels it.
        return requestId;
	}
	
	int sendProcessorRequest(Packet p, int processorRsp) {
		Message m = Message.obtain(waitForHandler(), 2);
		Bundle b = new Bundle();
		int deviceID = getDestinationId(p);
		int requestId = nextRequestId();
		b.putInt("RXDEVICEID", deviceID);
        b.putParcelable("PACKET", p);
        b.putInt("UNIQUEREQUESTID", requestId);
        b.putInt("STATEID", 1);
        b.putInt("EXPECTEDPROCESSORRSP", processorRsp);
        m.setData(b);
        m.sendToTarget();
        return requestId;
	}
	
	int sendRequestWithOpcode(Packet p, byte opcode, byte subOpcode) {
		// Example: opcode (byte) -127 is 0x81, so with sub-opcode 2 the key is 0x8102, or 33026.
		int responseKey = ((opcode & 0xff) << 8) | (subOpcode & 0xff);
		return sendProcessorRequest(p, responseKey);
	}
	
	/*
	 * Get next request id, skipping zero.
	 */
	public static int nextRequestId() {
		// getAndIncrement wraps from Integer.MAX_VALUE through the negatives back to 0. The single
		// call that draws 0 takes the next value instead, so 0 is never returned.
		int id = requestCounter.getAndIncrement();
		if(id != 0) {
			return id;
		} else {
			id = requestCounter.getAndIncrement();
		}
		return id;
	}
	
	private void queuePending(Direction direction, int deviceId, Packet p, int state, 
			int processorRsp, int clientRsp, int id, Bundle stateData) {
		PendingRequest r = new PendingRequest(direction, deviceId, p, state, processorRsp,
				clientRsp, id, stateData);
		this.pendingRequests.add(r);
	}
	
	private void dispatch(Direction direction, int deviceId, Packet p, boolean send, 
			int state, int processorRsp, int clientRsp, int id, Bundle stateData) {
		StateMachine worker;
		long machineId = computeMachineId(deviceId, p, send);
		// An idle worker is reset to the new device and machine id; otherwise a new one is created
		// and started while fewer than 10 exist. Past that limit the request is queued.
		if(this.idleWorkers.isEmpty() == false) {
			worker = this.idleWorkers.get(0);
			this.idleWorkers.remove(0);
            worker.reset(deviceId, machineId);
		} else {
			if(this.workerCount < 10) {
				worker = createWorker(deviceId, machineId);
				worker.start();
				workerCount ++;
			} else {
				queuePending(direction, deviceId, p, state, processorRsp, clientRsp, id, stateData);
				return;
			}
		}
		// The worker is registered before it gets the packet, so later packets for the same
		// machine id are routed to it.
		this.activeWorkers.put(computeMachineId(deviceId, p, send), worker); 
		if(direction == Direction.SEND) {
			worker.sendPacket(p, state, processorRsp, clientRsp, id, stateData);
		} else if(direction == Direction.RECEIVE) {   /* Add packet to worker's queue */
			worker.postPacket(p);
		}
	}
	
	boolean cancelRequest(int requestId, boolean force) {
		// Pending entries are checked first, and returning right after the remove keeps the
		// iteration from continuing on a modified list.
		for(PendingRequest r : this.pendingRequests) {
			if(r.requestId == requestId) {
				this.pendingRequests.remove(r);
				return true;
			}
		}
		
		return cancelActiveRequest(requestId, force);
	}
	
	private boolean cancelActiveRequest(int requestId, boolean force) {
		// Active requests are matched by the worker's unique handle, and false means the id was
		// found nowhere.
		for(StateMachine worker : this.activeWorkers.values()) {
			if(worker.getUniqueHandle() == requestId) {
				worker.sendCancel(force);
				return true;
			}
		}
		return false;
	}

    /**
     * Received packets for which this returns true are dropped in message 1.
     */
    abstract boolean isIgnored(Packet p);

    /**
     * The default passes data through unchanged, and decrypt below does nothing unless a subclass
     * overrides it.
     */
    byte[] encrypt(byte[] data) throws ProtocolException {
        return data;
    }

    void decrypt(byte[] data) throws ProtocolException {
    }
    abstract int getSourceId(Packet p);
	
	abstract int getDestinationId(Packet p);
	
	/**
	 * The result keys activeWorkers, so packets that map to the same id share one worker and are
	 * handled one at a time.
	 */
	abstract long computeMachineId(int deviceId, Packet p, boolean send);
	
	/**
	 * Called only when no idle worker exists and fewer than 10 were created, and dispatch starts
	 * the returned worker.
	 */
	abstract StateMachine createWorker(int deviceId, long machineId);
}
