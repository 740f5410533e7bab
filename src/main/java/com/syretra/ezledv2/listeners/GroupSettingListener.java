package com.syretra.ezledv2.listeners;

/** Receives the echoed 7-byte group setting frames. */
public interface GroupSettingListener {
    void SetGroupStreamDataReceive(byte[] data);
}
