package com.syretra.ezledv2.wifi;

import java.net.HttpURLConnection;

/** The second connectivity check: success is a 200 answer. */
public class CheckConnectNeo extends CheckConnect {
    public CheckConnectNeo(String url) {
        // Same request and rules, but only a 200 answer counts.
        super(url, HttpURLConnection.HTTP_OK);
    }
}
