package com.syretra.ezledv2.entities;

import android.graphics.Color;

import com.calterex.ixteno.PowerState;
import com.syretra.ezledv2.DeviceState;
import com.syretra.ezledv2.PowState;

/**
 * A light or a group as the screens show it. Ids from 0x8000 up are lights, 1..0x7FFF groups and
 * 0 the default group that stands for all lights.
 */
public class Device {
    private int mDeviceId;
    private String mName;
    private String mShortName;
    /**
     * The constructor sets this to ON_FROM_STANDBY.
     */
    private PowState mPowState = new PowState();
    /**
     * Starting values are full dimming (100) and the colour rgb(0, 50, 50).
     */
    private int mDimming = 100;
    private int mColor = Color.rgb(0, 50, 50);
    /** 1 idle or queued, 2 request in flight, 4 failed. */
    private int mStateNow = 1;
    private String mTimerOff;

    public Device(int deviceId, String name, String shortName) {
        mDeviceId = deviceId;
        mName = name;
        mShortName = shortName;
        mPowState.setPowerState(PowerState.ON_FROM_STANDBY);
    }

    public Device(Device device) {
        mDeviceId = device.mDeviceId;
        mName = device.mName;
        mShortName = device.mShortName;
        // The copy gets its own PowState built from the source's instead of sharing it. The other
        // fields are ints or immutable strings, so sharing them is harmless.
        mPowState = new PowState(device.mPowState);
        mDimming = device.mDimming;
        mColor = device.mColor;
        mStateNow = device.mStateNow;
        mTimerOff = device.mTimerOff;
    }

    public int getDeviceId() {
        return mDeviceId;
    }

    public String getName() {
        return mName;
    }

    public String getShortName() {
        return mShortName;
    }

    public PowerState getPowerState() {
        return mPowState.getPowerState();
    }

    public void setPowerState(PowerState powerState) {
        mPowState.setPowerState(powerState);
    }

    /** The power state's ordinal (1 = on), -1 when unknown. */
    public int getPowerStateInt() {
        // A null power state maps to -1. Otherwise the value is the ordinal, so it depends on the
        // order of PowerState's constants.
        return getPowerState() == null ? -1 : getPowerState().ordinal();
    }

    public int getDimming() {
        return mDimming;
    }

    public void setDimming(int dimming) {
        mDimming = dimming;
    }

    public int getColor() {
        return mColor;
    }

    public void setColor(int color) {
        mColor = color;
    }

    public int getStateNow() {
        return mStateNow;
    }

    public void setStateNow(int stateNow) {
        mStateNow = stateNow;
    }

    /** "yyyy-MM-dd HH:mm" when the light turns itself off, or null. */
    public String getTimerOff() {
        return mTimerOff;
    }

    public void setTimerOff(String timerOff) {
        mTimerOff = timerOff;
    }

    public DeviceState getState(DeviceState.StateType type) {
        // Only POWER is held here. Every other state type gives null.
        return type == DeviceState.StateType.POWER ? mPowState : null;
    }

    @Override
    public String toString() {
        return "Device{" + mDeviceId + ", " + mName + ", " + getPowerState() + ", " + mStateNow + "}";
    }
}
