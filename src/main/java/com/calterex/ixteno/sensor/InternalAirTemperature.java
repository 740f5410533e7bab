/*
 * Holds an internal air temperature as Kelvin times 32 in the raw sensor value, with the fraction
 * truncated. The getters divide back and round to one decimal, so 293.15 K stores 9380 and reads
 * 293.1 K and 20.0 °C.
 */
package com.calterex.ixteno.sensor;

public final class InternalAirTemperature extends SensorValue {

    public static double KELVIN_FACTOR = 32;
    
    public InternalAirTemperature(float kelvin) {
	    super(SensorType.INTERNAL_AIR_TEMPERATURE);
	    super.setValue((short) (kelvin * KELVIN_FACTOR));
    }
    
    public double getKelvinValue() {
        return (double)Math.round(getValue() / KELVIN_FACTOR * 10 ) / 10;
    }
    
    public double getCelsiusValue() {
        return (double)Math.round((getValue() / KELVIN_FACTOR - 273.15) * 10) / 10;
    }
}
