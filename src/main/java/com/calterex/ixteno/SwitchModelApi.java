/*
 * Holds only the Switch model number as a mutable static field.
 */
package com.calterex.ixteno;

public class SwitchModelApi {

    public static int MODEL_NUMBER = 21;
}
