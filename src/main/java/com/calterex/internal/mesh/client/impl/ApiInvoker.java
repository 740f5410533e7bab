/*
 * Runs REST calls for the API classes in two halves. invokeAPI, on the caller's thread, takes a
 * request id, builds the URL with escaped query values, merges the headers and serializes the body
 * to JSON, then hands the exchange to a daemon worker from a cached pool. There, execute opens the
 * connection, applies any configured root CAs through trustedContext, sends the body, reads the
 * reply with read and maps network failures to ApiStatusCode values. The filled ApiResponse,
 * tagged with the id, goes to the callback on that same worker. The default headers are the only
 * mutable state shared between threads, and they are guarded by their own map's lock.
 */
package com.calterex.internal.mesh.client.impl;

import com.calterex.internal.mesh.client.api.ApiException;
import com.calterex.internal.mesh.client.api.common.ApiStatusCode;
import com.calterex.internal.mesh.client.api.common.Config;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.security.KeyStore;
import java.security.cert.X509Certificate;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

/**
 * Asynchronous REST invoker shared by every API class: invokeAPI returns a new request id at once
 * and performs the HTTP exchange on a worker thread, then hands the reply to the callback there.
 */
public class ApiInvoker {

    private static final String TAG = "ApiInvoker";
    /**
     * Applied separately as the connect timeout and the read timeout, so each wait is limited to
     * 30 seconds on its own before it ends as STATUS_REQUEST_TIMEOUT.
     */
    private static final int TIMEOUT_MS = 30000;

    private static final ApiInvoker INSTANCE = new ApiInvoker();
    /**
     * Unknown JSON properties are ignored, so a reply with extra fields still maps onto the model
     * class.
     */
    private static final ObjectMapper MAPPER = new ObjectMapper()
            .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

    /**
     * Guarded by synchronizing on the map itself; invokeAPI copies it under that lock, so later
     * changes never affect a request that has already started.
     */
    private final Map<String, String> defaultHeaderMap = new HashMap<String, String>();
    /**
     * Ids start at 1 and go up by one per invokeAPI call, including a call that then throws from
     * serialize.
     */
    private final AtomicInteger nextRequestId = new AtomicInteger(1);
    /**
     * Threads are created on demand and reused; as daemon threads they do not keep the process
     * alive, and each one is named ApiInvoker.
     */
    private final ExecutorService executor = Executors.newCachedThreadPool(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "ApiInvoker");
            t.setDaemon(true);
            return t;
        }
    });

    /**
     * Runs on the worker thread; an ApiException it throws is only logged with the request id and
     * never reaches the caller of invokeAPI.
     */
    public interface ApiResponseCallback {
        void onResponse(ApiResponse response) throws ApiException;
    }

    /**
     * status is the HTTP code, or an ApiStatusCode value when no reply came; response is set only
     * for a status below 400, and errResponse only for 400 or more with a non-empty error body, so
     * both can be null.
     */
    public static class ApiResponse {
        public Integer status;
        public String response;
        public String errResponse;
        public Integer requestID;
    }

    public static ApiInvoker getInstance() {
        return INSTANCE;
    }

    public void addDefaultHeader(String name, String value) {
        synchronized (defaultHeaderMap) {
            defaultHeaderMap.put(name, value);
        }
    }

    public String escapeString(String str) {
        try {
            // URLEncoder writes a space as '+', which the replace turns into %20; a literal '+' is
            // already %2B and stays that way, e.g. "a b+c" becomes "a%20b%2Bc". Java guarantees
            // UTF-8, so the raw-string fallback is not reached in practice.
            return URLEncoder.encode(str, "UTF-8").replaceAll("\\+", "%20");
        } catch (UnsupportedEncodingException e) {
            return str;
        }
    }

    public static Object deserialize(String json, String containerType, Class cls) throws ApiException {
        try {
            // A parse or mapping failure becomes an ApiException with
            // STATUS_INTERNAL_SERVER_ERROR.
            return MAPPER.readValue(json, cls);
        } catch (IOException e) {
            throw new ApiException(ApiStatusCode.STATUS_INTERNAL_SERVER_ERROR, e.getMessage());
        }
    }

    private static String serialize(Object obj) throws ApiException {
        try {
            // A null body gives a null payload, which makes execute send no body at all.
            return obj == null ? null : MAPPER.writeValueAsString(obj);
        } catch (IOException e) {
            throw new ApiException(ApiStatusCode.STATUS_INTERNAL_SERVER_ERROR, e.getMessage());
        }
    }

    /**
     * Starts the request and returns its id; the callback later receives the HTTP status, the body
     * ("" when empty) and, for a status of 400 or more, the error body.
     */
    public int invokeAPI(String baseUrl, String path, String method, Map<String, String> queryParams, Object body,
                         Map<String, String> headerParams, String contentType, final ApiResponseCallback callback) throws ApiException {
        final int requestId = nextRequestId.getAndIncrement();

        StringBuilder url = new StringBuilder(baseUrl).append(path);
        // Entries whose value is null are dropped; the first kept entry opens the query with '?'
        // and the rest are joined by '&', e.g. {a=1, b=null, c="x y"} gives "?a=1&c=x%20y" in the
        // map's iteration order.
        if (queryParams != null && !queryParams.isEmpty()) {
            String sep = "?";
            for (Map.Entry<String, String> e : queryParams.entrySet()) {
                if (e.getValue() != null) {
                    url.append(sep).append(escapeString(e.getKey())).append('=').append(escapeString(e.getValue()));
                    sep = "&";
                }
            }
        }
        // Later puts win: defaults first, then per-call headers, then contentType, which replaces
        // a "Content-Type" entry given in headerParams.
        final Map<String, String> headers = new HashMap<String, String>();
        synchronized (defaultHeaderMap) {
            headers.putAll(defaultHeaderMap);
        }
        if (headerParams != null) {
            headers.putAll(headerParams);
        }
        if (contentType != null && contentType.length() > 0) {
            headers.put("Content-Type", contentType);
        }
        final String target = url.toString();
        // Serialized on the caller's thread, so a body that cannot be written throws ApiException
        // from invokeAPI itself and nothing is queued.
        final String payload = serialize(body);

        executor.execute(new Runnable() {
            @Override
            public void run() {
                // execute never throws, so the callback always receives a response for this id.
                ApiResponse response = execute(target, method, headers, payload);
                response.requestID = requestId;
                try {
                    callback.onResponse(response);
                } catch (ApiException e) {
                    CSRLog.v(TAG, "request " + requestId + " failed in callback: " + e.getCode() + " " + e.getMessage());
                }
            }
        });
        return requestId;
    }

    private ApiResponse execute(String url, String method, Map<String, String> headers, String payload) {
        ApiResponse response = new ApiResponse();
        HttpURLConnection conn = null;
        try {
            CSRLog.v(TAG, method + " " + url);
            conn = (HttpURLConnection) new URL(url).openConnection();
            // With configured root CAs, the HTTPS connection trusts only those certificates; with
            // none, the platform's default trust applies.
            if (conn instanceof HttpsURLConnection && !Config.getRootCACertificates().isEmpty()) {
                ((HttpsURLConnection) conn).setSSLSocketFactory(trustedContext().getSocketFactory());
            }
            conn.setConnectTimeout(TIMEOUT_MS);
            conn.setReadTimeout(TIMEOUT_MS);
            // HttpURLConnection has no PATCH: it is carried as a POST with a method override header.
            if ("PATCH".equals(method)) {
                conn.setRequestMethod("POST");
                conn.setRequestProperty("X-HTTP-Method-Override", "PATCH");
            } else {
                conn.setRequestMethod(method);
            }
            for (Map.Entry<String, String> e : headers.entrySet()) {
                if (e.getValue() != null) {
                    conn.setRequestProperty(e.getKey(), e.getValue());
                }
            }
            // Content-Length is the UTF-8 byte count, not the character count: "é" is one
            // character but two bytes.
            if (payload != null) {
                conn.setDoOutput(true);
                byte[] bytes = payload.getBytes("UTF-8");
                conn.setFixedLengthStreamingMode(bytes.length);
                OutputStream os = conn.getOutputStream();
                os.write(bytes);
                os.close();
            }
            response.status = conn.getResponseCode();
            // HttpURLConnection's getInputStream throws for codes of 400 and above, so the error
            // stream is read instead; an empty error body is stored as null.
            if (response.status >= 400) {
                String err = read(conn.getErrorStream());
                response.errResponse = err.length() > 0 ? err : null;
            } else {
                response.response = read(conn.getInputStream());
            }
        } catch (UnknownHostException e) {
            response.status = ApiStatusCode.STATUS_INVALID_HOST;
        } catch (SocketTimeoutException e) {
            response.status = ApiStatusCode.STATUS_REQUEST_TIMEOUT;
        } catch (Exception e) {
            CSRLog.v(TAG, "request failed: " + e);
            response.status = ApiStatusCode.STATUS_INTERNAL_SERVER_ERROR;
        } finally {
            if (conn != null) {
                // Runs on every path, including failures after the connection was opened.
                conn.disconnect();
            }
        }
        return response;
    }

    private static SSLContext trustedContext() throws Exception {
        // A fresh in-memory key store is built for each request, holding only the configured roots
        // under their map keys; load(null, null) creates it empty.
        KeyStore store = KeyStore.getInstance(KeyStore.getDefaultType());
        store.load(null, null);
        for (Map.Entry<String, X509Certificate> e : Config.getRootCACertificates().entrySet()) {
            store.setCertificateEntry(e.getKey(), e.getValue());
        }
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        tmf.init(store);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(null, tmf.getTrustManagers(), null);
        return context;
    }

    private static String read(InputStream in) throws IOException {
        // A null stream, meaning there is no body, reads as an empty string.
        if (in == null) {
            return "";
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        // read returns -1 at end of stream, which ends the loop; the bytes are decoded as UTF-8
        // only once all of them are in, so a multi-byte character split across chunks stays whole.
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        in.close();
        return out.toString("UTF-8");
    }
}
