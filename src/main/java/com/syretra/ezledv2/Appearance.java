/*
 * Holds a device's appearance code bytes and raw short name. getShortName turns names containing
 * certain markers into fixed display labels.
 */
package com.syretra.ezledv2;

public class Appearance 
{
	public byte[] mAppearanceCode;
	private String mShortName;
	
	public Appearance(byte[] appearance, String shortName) {
		setAppearanceCode(appearance);
		setShortName(shortName);
	}

	public String getShortName() 
	{
		// The ezLight/ezLED check runs first, so a name containing both kinds of marker gets the
		// first label. A null name throws NullPointerException here.
		if (mShortName.contains("ezLight") || mShortName.contains("ezLED"))
			return "전등";
		else if (mShortName.contains("ezRemot"))
			return "리모컨";
		else
			return mShortName;
	}

	public void setShortName(String mShortName) {
		this.mShortName = mShortName;
	}

	public byte[] getAppearanceCode() {
		return this.mAppearanceCode;
	}

	public void setAppearanceCode(byte[] mAppearanceCode) {
		this.mAppearanceCode = mAppearanceCode;
	}
}
