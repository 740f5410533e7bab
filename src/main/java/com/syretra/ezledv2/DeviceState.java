/*
 * Abstract base for a device state. It tracks whether the state is known (false when new, carried
 * over by the copy constructor), and subclasses supply their StateType and a deepCopy.
 */
package com.syretra.ezledv2;

public abstract class DeviceState 
{
	private boolean mStateKnown;
	
	public DeviceState() 
	{
		mStateKnown = false;
	}

	public DeviceState(DeviceState source) 
	{
		mStateKnown = source.mStateKnown;
	}

	public boolean isStateKnown() {
		return mStateKnown;
	}

	public void setStateKnown(boolean mStateKnown) {
		this.mStateKnown = mStateKnown;
	}

	public enum StateType { NONE, LIGHT, POWER, INTERNAL_TEMPERATURE }
	
	public abstract StateType getType();

	public abstract DeviceState deepCopy();
}
