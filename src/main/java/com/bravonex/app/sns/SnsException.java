package com.bravonex.app.sns;

/**
 * An error answer from the account server, with the server's error code.
 */
public class SnsException extends Exception {
    private final int errorCode;

    public SnsException(int errorCode) {
        this(errorCode, "sns error " + errorCode);
    }

    public SnsException(int errorCode, String message) {
        super(message);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
