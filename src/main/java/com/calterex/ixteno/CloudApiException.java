package com.calterex.ixteno;

/**
 * Thrown by the facades when a request cannot be made over the cloud (REST) bearer.
 */
public class CloudApiException extends RuntimeException {

    public CloudApiException(String message) {
        super(message);
    }
}
