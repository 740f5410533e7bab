package com.syretra.ezledv2.listeners;

/** Receives the echoed factory (PWM) frames. */
public interface FactoryListener {
    /**
     * Gets the frame bytes as they arrived. Reading them is up to the listener.
     */
    void FactoryStreamDataReceive(byte[] data);
}
