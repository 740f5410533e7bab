/*
 * Static helpers with no shared state: a sleep that swallows interruption, a timestamp, the Wi-Fi
 * SSID and IPv4 address as strings, and the app's version name. Each helper returns an empty or
 * zero value instead of throwing when data is missing.
 */
package com.syretra.ezledv2.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class Util {

    /**
     * An interrupt ends the sleep early and is only printed, so the caller cannot tell that the
     * full time did not pass.
     */
    public static void threadSleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /** The current time as "yyyy-MM-dd HH:mm:ss.SS", the layout the off-timer and the cloud stamps use. */
    public static String getTimeWithMilliSec() {
        // Builds a new formatter on each call, so nothing is shared between threads. SS prints
        // milliseconds with at least two digits: 7 ms gives "07" and 123 ms gives "123".
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SS", Locale.getDefault()).format(new Date());
    }

    public static String getWifiSSID(Context context) {
        WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wm == null ? null : wm.getConnectionInfo();
        if (info == null || info.getSSID() == null) {
            return "";
        }
        // Android reports the SSID inside double quotes; they are stripped here. With no Wi-Fi
        // manager or connection info, the result is "".
        return info.getSSID().replace("\"", "");
    }

    public static String getMyIPAddress(Context context) {
        WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        int ip = (wm == null || wm.getConnectionInfo() == null) ? 0 : wm.getConnectionInfo().getIpAddress();
        return String.format(Locale.US, "%d.%d.%d.%d", ip & 0xff, (ip >> 8) & 0xff, (ip >> 16) & 0xff, (ip >> 24) & 0xff);
    }

    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // Only the lookup of the app's own package can fail here, and that gives "".
            return "";
        }
    }
}
