package com.syretra.ezledv2.aws;

/**
 * Result of DeviceManagerForCloudRemove's lookup of a light's removal record; called on the worker
 * thread.
 */
public interface RemoveCallback {

    /**
     * The lookup found a removal record for the light.
     */
    public void onDeviceRemove();
    public void onNoDevice();
    public void onRemoveTokenUpdate();
}
