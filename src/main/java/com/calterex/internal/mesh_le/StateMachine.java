package com.calterex.internal.mesh_le;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import java.lang.ref.WeakReference;
import java.util.HashMap;

/**
 * A state machine base class for implementing state based functionality
 * asynchronously on its own looper thread. Each state is registered with a
 * unique state ID through addState. Packets and cancel requests are queued as
 * messages on the state machine's own handler, and the main handler is
 * notified when a transaction completes or times out.
 *
 */
abstract class StateMachine extends Thread {
    /**
     * Created on the machine's own looper thread in run(); it stays null until then, so callers go
     * through waitForHandler.
     */
    private Handler handler;
    private Handler mainHandler;
    private boolean running;
    @SuppressLint("UseSparseArrays")
    private HashMap<Integer, StateInfo> states = new HashMap<Integer, StateInfo>();
    private int stateId;
    private boolean cancellable = false;
    private boolean wakeLockHeld;
    private Packet currentPacket;
    private long machineId = 0;
    private int expectedOp = 0;
    private int clientResponse = 0;
    private Bundle stateBundle;
    private int initialState;
    private int uniqueHandle = 0;
    private int peerId = 0;
    private long lastPacketId = 0;

    /**
     * The thread must be started before any send or cancel call, or waitForHandler blocks forever.
     */
    StateMachine(int initialState, int peerId, long machineId, Handler handler) {
        this.initialState = initialState;
        this.mainHandler = handler;

        reset(peerId, machineId);
    }

    void sendCancel(boolean forceCancel) {
        // Handled on the machine thread by processCancel.
        Message m = Message.obtain(waitForHandler(), 3);
        Bundle b = new Bundle();
        b.putBoolean("FORCECANCEL", forceCancel);
        m.setData(b);
        m.sendToTarget();
    }

    private void processCancel(boolean forceCancel) {

        // A soft cancel of a running transaction does not stop it; only a cancellable state or a
        // forced cancel ends the transaction.
        if (cancellable || forceCancel) {
            Log.d("Mesh:StateMachine", "Transaction was cancelled");
            onFailure();
            complete();

        } else {

            // Report on the main handler that the transaction was not cancelled
            Message m = Message.obtain(getHandler(), 225);
            Bundle b = new Bundle();
            b.putInt("MESHREQUESTID", getUniqueHandle());
            m.setData(b);
            m.sendToTarget();
        }
    }

    /**
     * Prepares the machine for reuse; timeouts and the wake lock are not released here, so
     * complete() is expected first.
     */
    void reset(int peerId, long machineId) {
        stateId = initialState;
        cancellable = false;
        this.machineId = machineId;
        uniqueHandle = 0;
        this.peerId = peerId;
        running = true;
        wakeLockHeld = false;
        currentPacket = null;
    }

    long getMachineId() {
        return machineId;
    }

    int getPeerId() {
        return peerId;
    }

    int getUniqueHandle() {
        return uniqueHandle;
    }

    StateInfo addState(int id, String description) {
        StateInfo si = new StateInfo(description);
        states.put(id, si);

        return si;
    }

    StateInfo addState(int id, String description, int clientResponse) {
        StateInfo si = new StateInfo(description, clientResponse);
        states.put(id, si);

        return si;
    }

    Handler getHandler() {
        return mainHandler;
    }

    void setRunning(boolean run) {
        running = run;
    }

    /**
     * Executed on the machine thread. A newState of 0 sends the packet and then completes the
     * machine at once.
     */
    void sendPacket(Packet packet, int newState, int responseOp, int clientResponse, int handle, Bundle params) {
        // Save the parameters bundle so it remains in scope until the next
        // packet is sent.
        stateBundle = params;

        Message m = Message.obtain(waitForHandler(), 1);
        Bundle b = new Bundle();
        b.putParcelable("PACKET", packet);
        b.putInt("STATEID", newState);
        b.putInt("EXPECTEDRSPOP", responseOp);
        b.putInt("UNIQUEHANDLE", handle);
        b.putInt("CLIENTRESPONSE", clientResponse);
        m.setData(b);
        m.sendToTarget();
    }

    /**
     * Delivers a received packet to the machine thread, which restarts the timeout before handling
     * it.
     */
    void postPacket(Packet packet) {
        Message m = Message.obtain(waitForHandler(), 2);
        Bundle b = new Bundle();
        b.putParcelable("PACKET", packet);
        m.setData(b);
        m.sendToTarget();
    }

    /**
     * Move to the given state and run its callback if one is registered.
     *
     * @param state The new state ID
     */
    void changeState(int state) {

        // Re-entering the current state does nothing, so its callback is not run twice.
        if (this.stateId != state) {

            this.stateId = state;
            // Assume state is no longer cancellable once this point is reached
            cancellable = false;

            // Extract the state info and see if there is a function to run within the child
            // before moving on to the next state.
            StateInfo si = states.get(this.stateId);

            // If the state is found call the function if needed
            if (si != null) {

                // Set the cancellable flag if needed
                cancellable = si.isCancellable();

                // Call the callback if defined
                ResponseHandler callback = si.getCallback();

                if (callback != null) {
                    callback.handle(stateBundle);
                }
            }
        }
    }

    int getStateId() {
        return stateId;
    }

    int getExpectedOp() {
        return expectedOp;
    }

    int getClientResponse() {
        return clientResponse;
    }

    int getDeviceId() {
        int deviceId = -1;

        if (stateBundle != null) {
            deviceId = stateBundle.getInt("DEVICEID", -1);
        }

        return deviceId;
    }

    boolean isCancellable() {
        return cancellable;
    }

    /**
     * Must run on the machine thread, because cancelTimeout uses the machine's handler.
     */
    void complete() {
        cancelTimeout();
        changeState(initialState);

        // Release the wake lock if it was taken
        if (wakeLockHeld) {
            // Released only if this machine took the lock, so nested completions never release it
            // twice.
            Transmitter.setWakeLock(false);
            wakeLockHeld = false;
        }

        // Notify the main handler that the transaction has finished
        Message m = Message.obtain(mainHandler, 3);
        Bundle b = new Bundle();
        b.putLong("MACHINEID", getMachineId());
        b.putInt("RXDEVICEID", getPeerId());
        m.setData(b);
        m.sendToTarget();
    }

    /**
     * Pass a received packet to the responder registered for the current
     * state, or complete the machine when none matches in the initial state.
     *
     * @param packet The received packet
     */
    private void handleResponse(Packet packet) {

        // The low 16 bits of the opcode select a responder in states other than 1.
        int opcode = resolveOpcode(packet);

        if (stateId == 1) {
            handleRequest(packet, opcode);

        } else {

            if (stateId == 0) {
                // State 0 clears the machine back to its initial state before the responder
                // lookup.
                reset(getPeerId(), getMachineId());
            }

            // Try and find a packet handler
            StateInfo s = states.get(stateId);
            // Throws if the current state was never registered with addState.
            PacketHandler ph = s.getResponder(opcode & 0xffff);

            // State machine has received a valid response packet
            if (ph != null) {

                // Call the packet handler and send an ack if one is returned
                Packet ack = ph.handlePacket(packet, stateBundle);

                if (ack != null) {
                    // An acknowledgement keeps the current state and expects no particular reply
                    // (op 0).
                    sendPacket(ack, stateId, 0, clientResponse,
                            uniqueHandle, stateBundle);
                }
            } else if (stateId == initialState) {

                // Finished receiving packets so exit
                complete();
            }
        }
    }

    private void handleRequest(Packet packet, int opcode) {
        // Packet is a valid request
        if ((opcode == expectedOp) &&
                McpMessageProcessor.dispatch(opcode, mainHandler, uniqueHandle, packet)) {
            complete();
        }
    }

    /**
     * Implementations should resolve the state bits from the input packet.
     */
    abstract int resolveOpcode(Packet packet);

    /**
     * Called before the current packet is sent again.
     */
    abstract void onPacket(Packet packet);

    /**
     * Do any final processing when the packet's resends have run out
     */
    abstract void onTimeout();

    /**
     * Do any final processing when the transaction has been cancelled
     */
    abstract void onFailure();

    @Override
    public void run() {
        // Sets up this thread's looper; all messages and timeouts run on this thread.
        Looper.prepare();

        synchronized (this) {
            handler = new MessageHandler(this);
            // Wakes callers blocked in waitForHandler.
            notifyAll();
        }

        Looper.loop();
    }

    private static class MessageHandler extends Handler {
        private final WeakReference< StateMachine > machine;

        MessageHandler(StateMachine machine) {
            this.machine = new WeakReference< StateMachine >(machine);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 3: {
                    // Extract the force cancel flag from the data bundle
                    Bundle b = msg.getData();
                    // get() returns null once the machine has been collected, which would throw
                    // here.
                    machine.get().processCancel(b.getBoolean("FORCECANCEL"));
                    break;
                }

                case 1: {
                    Packet p = msg.getData().getParcelable("PACKET");
                    int newState = msg.getData().getInt("STATEID");
                    int expectedOp = msg.getData().getInt("EXPECTEDRSPOP");
                    int clientResponse = msg.getData().getInt("CLIENTRESPONSE");
                    int handle = msg.getData().getInt("UNIQUEHANDLE");

                    if (p != null) {
                        machine.get().lastPacketId = p.getId();
                        PacketRouter.getInstance().enqueueSend(p);

                        // Only a non-zero next state arms the retransmission timer and takes the
                        // wake lock.
                        if (newState != 0) {

                            // Ensure wake lock is held until the transaction is
                            // completed
                            if (!(machine.get().wakeLockHeld)) {
                                Transmitter.setWakeLock(true);
                                machine.get().wakeLockHeld = true;
                            }

                            // Decrement the packet sequence
                            p.decrementSendsLeft();
                            machine.get().currentPacket = p;

                            machine.get().expectedOp = expectedOp;
                            machine.get().clientResponse = clientResponse;
                            machine.get().uniqueHandle = handle;

                            machine.get().changeState(newState);

                            // Schedule machine timeout
                            machine.get().scheduleTimeout();
                        } else {
                            machine.get().complete();
                        }
                    }
                    break;
                }

                case 2: {
                    Packet p = msg.getData().getParcelable("PACKET");

                    if (p != null) {
                        machine.get().lastPacketId = p.getId();
                        // Cancel timeout handler and reschedule
                        machine.get().scheduleTimeout();
                        machine.get().handleResponse(p);
                    }
                    break;
                }
            }
        }
    }

    /**
     * Blocks until run() has created the handler; interrupts are ignored while waiting.
     */
    private synchronized Handler waitForHandler() {
        while (handler == null) {
            try {
                wait();
            } catch (InterruptedException e) {
            }
        }
        return handler;
    }

    private final Runnable tickRunnable = new Runnable() {

        @Override
        public void run() {
            // Resends until the retry budget reaches zero, then runs onTimeout and finishes the
            // transaction.
            if (running && (currentPacket != null)
                    && (currentPacket.getSendsLeft() > 0)) {
                onPacket(currentPacket);
                sendPacket(currentPacket, stateId,
                        expectedOp, clientResponse, uniqueHandle, stateBundle);

            } else {
                // Run the final processing method
                onTimeout();

                // Transaction complete so exit
                complete();
            }
        }
    };

    private void scheduleTimeout() {
        // Clears any pending tick first so only one timeout is ever scheduled.
        cancelTimeout();
        if (currentPacket != null) {
            handler.postDelayed(tickRunnable, currentPacket.getResendDelayMs());
        }
    }

    private void cancelTimeout() {
        handler.removeCallbacks(tickRunnable);
    }
}
