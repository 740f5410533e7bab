/*
 * Polls a status URL until the server reports completion, a retry limit is reached, or a
 * resubmission fails. responseWithApiClient stores a PendingRequest in the singleton's map under
 * its request id and calls submitRequest, which issues a GET whose callback parses the JSON reply.
 * A 200 reply whose status is "Completed" goes to the caller and the entry is dropped. Any other
 * reply either ends polling at the attempt limit or schedules a RetryTask on a Timer, which bumps
 * the attempt count and calls submitRequest again. The callback looks the entry up by id, so it
 * must still be in the map when each reply arrives.
 */
package com.calterex.internal.mesh.client.impl;

import android.os.Build;

import com.calterex.internal.mesh.client.api.ApiException;
import com.calterex.internal.mesh.client.api.common.ApiStatusCode;
import com.calterex.internal.mesh.client.api.common.Config;
import com.calterex.internal.mesh.client.api.model.ResponseLink;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class ResponseLinkHandler {

    /**
     * Keyed by request id; putting a second request under the same id replaces the first one's
     * entry.
     */
    private HashMap<Integer, PendingRequest> pendingRequests;

    private static ResponseLinkHandler instance = new ResponseLinkHandler();

    private ResponseLinkHandler() {
        synchronized (this) {
            pendingRequests = new HashMap<Integer, PendingRequest>();
        }
    }

    public static ResponseLinkHandler getInstance() {
        return instance;
    }

    /**
     * The caller has already sent the original request and received the response link, so this
     * only records the polling state and starts the first status poll.
     */
    public void responseWithApiClient(final ApiInvoker invoker, final String serverUrl, final String contentType, final Map<String, String> headers, final Boolean notifyIntermediate,
                                      final ResponseLink responseLink, final Integer requestId, final ApiInvoker.ApiResponseCallback callback) throws ApiException {

        PendingRequest pendingRequest = new PendingRequest();

        pendingRequest.invoker = invoker;
        pendingRequest.serverUrl = serverUrl;
        pendingRequest.contentType = contentType;
        pendingRequest.notifyIntermediate = notifyIntermediate;
        pendingRequest.statusUrl = responseLink.getStatusUrl();
        // A null header map becomes an empty one, so every poll passes the invoker a map.
        if (headers != null) {
            pendingRequest.headers = headers;
        } else {
            pendingRequest.headers = new HashMap<String, String>();
        }

        // Check if the application is running on an Emulator, if so change the statusURL to the 10.0.2.2 IP address
        if (isEmulator()) {
            pendingRequest.statusUrl = pendingRequest.statusUrl.replace("http://localhost:", "http://10.0.2.2:");
        }

        pendingRequest.callback = callback;
        // This call uses the current requestID
        pendingRequest.requestId = requestId;
        pendingRequest.attempts = 1; // We have already attempted once
        pendingRequest.lastRequestTime = new Date();

        // Stored before the first GET, because the response callback finds this request through
        // the map, not through the object passed in.
        this.pendingRequests.put(pendingRequest.requestId, pendingRequest);
        try {
            // Pauses two milliseconds; an interruption only ends the pause early, and catching it
            // clears the thread's interrupt flag.
            Thread.sleep(2);
        } catch (InterruptedException e) {
            //DO NOTHING
        }
        this.submitRequest(pendingRequest);

    }

    /**
     * Called once from responseWithApiClient and again from each RetryTask, always with the
     * request's current status URL, headers and content type.
     */
    void submitRequest(final PendingRequest pendingRequest) throws ApiException {

        final String contentType = pendingRequest.contentType;
        final Integer requestId = pendingRequest.requestId;

        try {
            CSRLog.v("ResponseLinkHandler", "Submitting request url : " + pendingRequest.statusUrl);
            CSRLog.v("ResponseLinkHandler", "Submitting request headers : " + pendingRequest.headers);
            CSRLog.v("ResponseLinkHandler", "Submitting request content type : " + contentType);

            // A GET with an empty path, no query parameters and a null body; the outcome arrives
            // asynchronously in the callback below.
            pendingRequest.invoker.invokeAPI("", pendingRequest.statusUrl, "GET", new HashMap<String, String>(), null,
                    pendingRequest.headers, contentType, new ApiInvoker.ApiResponseCallback() {
                        @Override
                        public void onResponse(ApiInvoker.ApiResponse response) throws ApiException {
                            PendingRequest pendingTemp = pendingRequests.get(requestId);
                            // Stamps the response with the request id so the caller can match it
                            // to its request.
                            response.requestID = pendingTemp.requestId;
                            CSRLog.v("ResponseLinkHandler", "Response received status: " + response.status);
                            CSRLog.v("ResponseLinkHandler", "Response received data: " + response.response);

                            boolean statusPending = true;
                            boolean isSuccess = false;
                            String newStatusUrl = null;
                            // A non-empty child array marks a response that carries data
                            if(response.status == 200) {
                                try {
                                    JsonNode node = new ObjectMapper().readTree(response.response);
                                    // Any reply whose "status" text is not "Completed" (case
                                    // ignored), or that has none, keeps the request pending.
                                    statusPending = !"Completed".equalsIgnoreCase(node.path("status").textValue());
                                    // path never returns null, and textValue gives null for a
                                    // missing or non-text field, so newStatusUrl stays null and
                                    // the current URL is kept.
                                    JsonNode statusUrlNode = node.path("status_url");
                                    if (statusUrlNode != null) {
                                        newStatusUrl = statusUrlNode.textValue();
                                    }

                                    // Iterating an object node visits its field values. For
                                    // example, {"status":"Running","items":[1]} sets isSuccess,
                                    // while {"items":[]} does not.
                                    for (JsonNode child : node) {
                                        if (child!=null && child.isArray() && child.size() > 0) {
                                            isSuccess = true;
                                            break;
                                        }
                                    }
                                } catch (IOException e) {
                                    // A body that cannot be parsed stops polling for this request:
                                    // the invoker logs the status 500 thrown here.
                                    throw new ApiException(ApiStatusCode.STATUS_INTERNAL_SERVER_ERROR, e.getMessage());
                                }
                            }

                            // Only a 200 with a completed status counts as finished. The entry is
                            // removed after the caller's callback returns.
                            if (response.status == 200 && !statusPending) {
                                pendingTemp.callback.onResponse(response);
                                pendingRequests.remove(requestId);

                            } else {

                                // Attempts start at 1 for the first poll and grow by one per
                                // retry. With a limit of 3, replies to polls 1 and 2 schedule
                                // retries, and the reply to poll 3 ends polling, so at most three
                                // GETs are made.
                                if (pendingTemp.attempts >= Config.getMaxRetryAttempts()) {
                                    CSRLog.v("ResponseLinkHandler", "Max attempt: " + Config.getMaxRetryAttempts() + " exceeded");
                                    pendingRequests.remove(requestId);

                                    // A final reply without a data array loses its body, and a 200
                                    // becomes a gateway timeout; a reply that carries an array
                                    // reaches the caller unchanged.
                                    if(!isSuccess) {
                                        if (response.status == 200) {
                                            // Report the exhausted polling as a timeout
                                            response.status = ApiStatusCode.STATUS_GATEWAY_TIMEOUT;
                                        }
                                        response.response = null;
                                    }

                                    pendingTemp.callback.onResponse(response);
                                } else {

                                    // With notifyIntermediate set, the caller can receive several
                                    // callbacks for one request before the final one.
                                    if (pendingTemp.notifyIntermediate) {
                                        pendingTemp.callback.onResponse(response);
                                    }

                                    // Later polls follow the server's status_url as given; the
                                    // emulator rewrite applies only to the first URL.
                                    if (newStatusUrl != null) {
                                        pendingTemp.statusUrl = newStatusUrl;
                                    }

                                    class RetryTask extends TimerTask {
                                        PendingRequest request = null;

                                        RetryTask(PendingRequest re) {
                                            request = re;
                                        }

                                        @Override
                                        public void run() {
                                            // Incremented before resubmitting, so the limit check
                                            // in the next reply sees the new count.
                                            request.attempts++;
                                            request.lastRequestTime = new Date();
                                            try {
                                                CSRLog.v("ResponseLinkHandler", "Submitting request url :" + request.statusUrl + " Attempt : " + request.attempts);
                                                ResponseLinkHandler.getInstance().submitRequest(request);
                                            } catch (ApiException e) {
                                                // A failed resubmission ends the polling and
                                                // reaches the caller with the failure's status.
                                                pendingRequests.remove(request.requestId);
                                                // The failure response carries only the exception's
                                                // code and the request id, with no body.
                                                ApiInvoker.ApiResponse failed = new ApiInvoker.ApiResponse();
                                                failed.status = e.getCode();
                                                failed.requestID = request.requestId;
                                                try {
                                                    request.callback.onResponse(failed);
                                                } catch (ApiException callbackFailed) {
                                                    // The caller has been told; its own failure ends here.
                                                }
                                            }
                                        }
                                    }

                                    // Each retry gets a new Timer that runs the task once, after
                                    // Config.getRetryInterval() milliseconds, on the timer's own
                                    // thread.
                                    Timer timer = new Timer();
                                    timer.schedule(new RetryTask(pendingTemp), Config.getRetryInterval());

                                }
                            }
                        }
                    });

        } catch (ApiException e) {
            throw e;
        }

    }

    /**
     * Indicates whether the application is running on an emulator.
     *
     * @return True if the build properties match a known emulator, false otherwise.
     */
    private static boolean isEmulator() {
        // Tests the fingerprint, model, brand/device and product values in turn and stops at the
        // first match.
        boolean result = Build.FINGERPRINT.startsWith("generic");
        if (!result) {
            result = Build.FINGERPRINT.startsWith("unknown");
            if (!result) {
                result = Build.MODEL.contains("google_sdk");
                if (!result) {
                    result = Build.MODEL.contains("Emulator");
                    if (!result) {
                        result = Build.MODEL.contains("Android SDK built for x86");
                    }
                }
            }
        }

        if (result) { return true; }
        // Generic brand and device
        result |= Build.BRAND.startsWith("generic") && Build.DEVICE.startsWith("generic");
        if (result) { return true; }
        // Google SDK
        result |= "google_sdk".equals(Build.PRODUCT);

        return result;
    }

    /**
     * Mutable polling state, shared between the invoker callback and RetryTask threads through the
     * map.
     */
    private static class PendingRequest {

        private ApiInvoker invoker;
        private String serverUrl;
        private String contentType;
        private String statusUrl;
        private Map<String, String> headers;
        private Boolean notifyIntermediate;
        private Integer attempts;
        /**
         * Reset each time a poll is submitted.
         */
        private Date lastRequestTime;
        private Integer requestId;
        private ApiInvoker.ApiResponseCallback callback;
    }

}
