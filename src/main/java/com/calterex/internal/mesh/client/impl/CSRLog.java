package com.calterex.internal.mesh.client.impl;

import android.util.Log;

/**
 * Verbose logging for the REST client.
 */
public class CSRLog {

    public static void v(String tag, String msg) {
        // Every message goes out at verbose level under the caller's tag.
        Log.v(tag, msg);
    }
}
