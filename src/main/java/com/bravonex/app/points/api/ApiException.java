package com.bravonex.app.points.api;

/**
 * A failed server call with its error code: the server's nonzero "code", an HTTP status, or one of
 * the app's own codes (111 no usable data, 124 timed out).
 */
public class ApiException extends Exception {
    private final int errorCode;

    public ApiException(int errorCode) {
        super("api error " + errorCode);
        this.errorCode = errorCode;
    }

    public ApiException(int errorCode, Throwable cause) {
        super("api error " + errorCode, cause);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
