package com.calterex.ixteno;

/**
 * Holds values shared by the API classes.
 */
public class Constants {

    /** Error code reported when a cloud request fails without an error response. */
    public static final int UNKNOWN_ERROR = 520;

}
