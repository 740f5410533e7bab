package com.calterex.ixteno.sensor;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;

public class SensorValue implements Parcelable {

    /**
     * Ordinals are written to parcels, so new types must go at the end.
     */
    public static enum SensorType {
        UNUSED_TYPE,                        // Unknown type.
        INTERNAL_AIR_TEMPERATURE,           // Internal air temperature, 2 bytes.
        EXTERNAL_AIR_TEMPERATURE,           // External air temperature, 2 bytes.
        DESIRED_AIR_TEMPERATURE,            // Desired air temperature, 2 bytes.
    }

    private SensorType type;                // The type of the sensor.

    private int value;                      // The current sensor value.

    /**
     * Value size in bytes per type; UNUSED_TYPE has no entry.
     */
    static HashMap<SensorType, Byte> valueSizeByType = new HashMap<SensorType, Byte>();
    static {
        valueSizeByType.put(SensorType.INTERNAL_AIR_TEMPERATURE, (byte)2);
        valueSizeByType.put(SensorType.EXTERNAL_AIR_TEMPERATURE, (byte)2);
        valueSizeByType.put(SensorType.DESIRED_AIR_TEMPERATURE, (byte)2);
    }

    public static int getLengthByType(SensorType sensorType) {
        // Throws NullPointerException for a type with no size entry, such as UNUSED_TYPE.
        return valueSizeByType.get(sensorType);
    }
    
    /**
     * Constructor used to create the sensor value.
     * 
     * @param type The type of sensor.
     * @param value The non-signed integer value of the reading.
     */
    public SensorValue(SensorType type, int value) {
        if (type == null) {
            throw new IllegalArgumentException("The type cannot be null.");
        }
        this.type = type;
        setValue(value);
    }
    
    /**
     * Constructor used by derived classes.
     * 
     * @param type The type of sensor.
     */
    public SensorValue(SensorType type) {
        if (type == null) {
            throw new IllegalArgumentException("The type cannot be null.");
        }
        this.type = type;
    }

    /**
     * Read in the sensor value object from a Parcel.
     */
    public SensorValue(Parcel in) {
        // Must match the write order; an ordinal outside SensorType throws
        // ArrayIndexOutOfBoundsException.
        type = SensorType.values()[in.readInt()];
        // Skips the range check in setValue, so any int is accepted.
        value = in.readInt();
    }

    /**
     * Returns the type of the sensor.
     * @return SensorType
     */
    public SensorType getType() {
        return type;
    }

    /**
     * Returns the max value size in bytes for the sensor type. 
     */
    public byte getMaxValueSize() {
        // Throws NullPointerException for UNUSED_TYPE.
        return valueSizeByType.get(type);
    }
    
    /**
     * Returns the raw value of the sensor.
     * @return int value
     */
    public int getValue() {
        return value;
    }

    /**
     * Sets the raw value after checking that it fits the size of the sensor type.
     * @param value
     */
    public void setValue(int value) {
        byte maxSize = valueSizeByType.get(type);
        // For 2 bytes the mask is 0xFFFF0000, so only 0 to 65535 pass; negative values always
        // fail. This holds only while every size is under 4 bytes.
        int bitMask = 0xFFFFFFFF << (8 * maxSize);
        if ((value & bitMask) != 0) {
            throw new IllegalArgumentException("Value is out of range for type. " + type.toString() + " is " + maxSize + " bytes.");
        }
        this.value = value;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeInt(type.ordinal());
        parcel.writeInt(value);
    }

    public static final Parcelable.Creator<SensorValue> CREATOR = new Parcelable.Creator<SensorValue>() {
        public SensorValue createFromParcel(Parcel in) {
            return new SensorValue(in);
        }

        public SensorValue[] newArray(int size) {
            return new SensorValue[size];
        }
    };

    /**
     * Converts a temperature in Celsius to Kelvin.
     * @param celsius
     */
    public static double convertCelsiusToKelvin(double celsius) {
        // Adds the 273.15 offset, e.g. 20 C gives 293.15 K.
        double value = celsius + 273.15;
        return value;
    }

}
