/*
 * Fixed compile-time constants describing one kind of light: a short name, device id, bitmap, hash
 * and two mode flags that are off.
 */
package com.syretra.ezledv2.entities;

public class FactoryLight {
    public static final String shortName = "Light";
    public static final int deviceId = 0x8001;
    public static final long bitmap = 0x185b06;
    public static final int uuidHash = 0x48EADD64;
    public static final boolean isFactoryMode = false;
    public static final boolean isPwmAdjushMode = false;
}
