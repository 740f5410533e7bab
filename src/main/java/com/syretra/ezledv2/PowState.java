/*
 * Holds one device's power as its POWER entry of DeviceState. A non-null value marks the state
 * known and null marks it unknown. deepCopy goes through the copy constructor, which copies the
 * base state first and then the power value.
 */
package com.syretra.ezledv2;

import com.calterex.ixteno.PowerState;

/** The power state of a device; it is what Device.getState(StateType.POWER) returns. */
public class PowState extends DeviceState {
    private PowerState mPowerState;

    public PowState() {
        super();
    }

    public PowState(PowState source) {
        super(source);
        mPowerState = source.mPowerState;
    }

    public PowerState getPowerState() {
        return mPowerState;
    }

    public void setPowerState(PowerState powerState) {
        mPowerState = powerState;
        setStateKnown(powerState != null);
    }

    @Override
    public StateType getType() {
        return StateType.POWER;
    }

    @Override
    public DeviceState deepCopy() {
        return new PowState(this);
    }
}
