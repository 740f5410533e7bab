package com.calterex.ixteno;

/**
 * Power state of a device; the ordinal goes on the wire and maps onto the cloud's power enums.
 */
public enum PowerState {
    OFF, ON, STANDBY, ON_FROM_STANDBY
}
