package com.bravonex.app.iab;

/**
 * A billing failure thrown where no listener can take it (e.g. a blocking query on the main thread).
 */
public class IabRuntimeException extends RuntimeException {
    private final IabResult result;

    public IabRuntimeException(IabResult result) {
        super(result == null ? "" : result.getMessage());
        this.result = result;
    }

    public IabResult getResult() {
        return result;
    }
}
