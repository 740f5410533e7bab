/*
 * Checked exception carrying an integer code (0 by default) and its own message field; getMessage
 * returns that field, so the no-argument form yields null.
 */
package com.calterex.internal.mesh.client.api;

public class ApiException extends Exception {

    int code = 0;
    String message = null;

    public ApiException(){}

    public ApiException(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    @Override
    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

}
