package com.syretra.ezledv2.listeners;

/** Receives the lights' data replies (timer state) and group setting results. */
public interface DataListener {
    void dataReceived(int deviceId, byte[] data);

    void UITimeout();

    /**
     * Only the id comes here. The per-light data comes through dataGroupReceivedEachDevice.
     */
    void dataGroupReceived(int deviceId);

    void dataGroupReceivedEachDevice(int deviceId, byte[] data);
}
