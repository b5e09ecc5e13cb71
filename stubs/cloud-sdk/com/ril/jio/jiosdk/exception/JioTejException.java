package com.ril.jio.jiosdk.exception;

/**
 * Stand-in for the cloud-storage SDK (not available): only the members the app calls. A refused
 * request: its HTTP status and the storage's error code.
 */
public class JioTejException extends Exception {
    private final int statusCode;
    private final String code;

    public JioTejException(int statusCode, String code) {
        super(code);
        this.statusCode = statusCode;
        this.code = code;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public String getCode() {
        return code;
    }
}
