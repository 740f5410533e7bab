/*
 * Sends every line to android.util.Log at debug level. The one-argument form finds its caller from
 * a fresh stack trace and puts a "Class.method() " prefix in front, the two-argument form passes
 * the tag through, and logHex turns bytes into a hex line.
 */
package com.syretra.ezledv2.util;

import android.util.Log;

/**
 * Logger over android.util.Log; log(String) prefixes the message with the calling class and method.
 */
public class Debug {
    private static final String TAG = "ezLED";

    public static void log(String msg) {
        // stack[0] is this method and stack[1] its caller. Calling log from com.example.Foo.bar,
        // for example, gives the prefix "Foo.bar() ".
        StackTraceElement[] stack = new Throwable().getStackTrace();
        String where = "";
        if (stack.length > 1) {
            String cls = stack[1].getClassName();
            where = cls.substring(cls.lastIndexOf('.') + 1) + "." + stack[1].getMethodName() + "() ";
        }
        Log.d(TAG, where + msg);
    }

    public static void log(String tag, String msg) {
        // A null or empty tag falls back to "ezLED".
        Log.d(tag == null || tag.length() == 0 ? TAG : tag, msg);
    }

    public static void logHex(byte[] data) {
        if (data == null) {
            log(TAG, "null");
            return;
        }
        StringBuilder sb = new StringBuilder();
        for (byte b : data) {
            // Each byte becomes two uppercase hex digits and a space, and trim drops the last
            // space. For example {0x0A, -1} logs "0A FF", because Formatter shows a negative byte
            // as its unsigned value.
            sb.append(String.format("%02X ", b));
        }
        log(TAG, sb.toString().trim());
    }
}
