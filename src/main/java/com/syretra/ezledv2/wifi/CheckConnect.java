/*
 * A Thread that makes one HTTP GET and records only whether the status code matched the expected
 * one. The caller starts it, joins it, then reads isSuccess. Subclasses change only the expected
 * code, through the protected constructor.
 */
package com.syretra.ezledv2.wifi;

import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Fetches a connectivity-check URL on its own thread; after join(), isSuccess() tells whether the
 * answer carried the expected status (204 here).
 */
public class CheckConnect extends Thread {
    private final String mUrl;
    private final int mExpectedCode;
    /**
     * volatile so a read from another thread sees the worker's write. Before run finishes, or if
     * it is never started, the value reads false.
     */
    private volatile boolean mSuccess = false;

    public CheckConnect(String url) {
        this(url, HttpURLConnection.HTTP_NO_CONTENT);
    }

    protected CheckConnect(String url, int expectedCode) {
        mUrl = url;
        mExpectedCode = expectedCode;
    }

    @Override
    public void run() {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(mUrl).openConnection();
            // With redirects off, a 3xx answer counts as its own code and never as the code of the
            // page it points to.
            conn.setInstanceFollowRedirects(false);
            // Connecting and reading each get 3 s, so run ends within a few seconds even on a dead
            // network.
            conn.setConnectTimeout(3000);
            conn.setReadTimeout(3000);
            conn.setUseCaches(false);
            mSuccess = conn.getResponseCode() == mExpectedCode;
        } catch (Exception e) {
            mSuccess = false;
        } finally {
            if (conn != null) {
                // Releases the connection whether or not a response was read.
                conn.disconnect();
            }
        }
    }

    public boolean isSuccess() {
        return mSuccess;
    }
}
