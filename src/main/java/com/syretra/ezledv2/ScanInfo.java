package com.syretra.ezledv2;

import android.os.SystemClock;

/** One unassociated device seen by discovery. */
public class ScanInfo {
    public String uuid;
    public int rssi;
    public int uuidHash;
    public int ttl;
    /** elapsedRealtime of the last sighting; DeviceControllerImpl drops entries not seen for a while. */
    public long timeStamp;
    private Appearance mAppearance;

    public ScanInfo(String uuid, int rssi, int uuidHash, int ttl) {
        this.uuid = uuid;
        this.rssi = rssi;
        this.uuidHash = uuidHash;
        this.ttl = ttl;
        // Stamps the first sighting, so a new entry starts with an age of zero.
        updated();
    }

    public void setAppearance(Appearance appearance) {
        mAppearance = appearance;
    }

    public Appearance getAppearance() {
        return mAppearance;
    }

    /**
     * Call this on every sighting; otherwise the entry ages out while the device is still heard.
     */
    public void updated() {
        timeStamp = SystemClock.elapsedRealtime();
    }
}
