package com.calterex.internal.mesh_le;

import android.annotation.SuppressLint;

import java.util.HashMap;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Describes one machine state: an optional entry callback and responders keyed by opcode.
 */
final class StateInfo {
    private String name;
    private int clientResponse;
    private ResponseHandler callback;

    @SuppressLint("UseSparseArrays")
    private HashMap<Integer, PacketHandler> responders = new HashMap<Integer, PacketHandler>();

    private AtomicBoolean cancellable = new AtomicBoolean(false);

    StateInfo(String name) {
        this.name = name;
        // -1 marks a state created without a client response.
        this.clientResponse = -1;
    }

    StateInfo(String name, int clientResponse) {
        this.name = name;
        this.clientResponse = clientResponse;
    }

    @Override
    public String toString() {
        return name;
    }

    StateInfo withCallback(ResponseHandler callback) {
        this.callback = callback;
        return this;
    }

    ResponseHandler getCallback() {
        return callback;
    }

    public boolean isCancellable() {
        return cancellable.get();
    }

    public void markCancellable() {
        cancellable.set(true);
    }

    StateInfo putResponder(byte opCode, PacketHandler ph) {
        // The signed byte is masked to its unsigned value, so opcodes 0x80 and above are stored as
        // non-negative keys and match lookups with the same unsigned value.
        responders.put(opCode & 0xFF, ph);
        return this;
    }

    PacketHandler getResponder(int opCode) {
        return responders.get(opCode);
    }
}
