/*
 * A checked exception that carries the billing IabResult; its message is the result's message, or
 * empty when the result is null.
 */
package com.bravonex.app.iab.exception;

import com.bravonex.app.iab.IabResult;

/**
 * A billing operation could not be started.
 */
public class IabException extends Exception {
    private final IabResult result;

    public IabException(IabResult result) {
        super(result == null ? "" : result.getMessage());
        this.result = result;
    }

    public IabResult getResult() {
        return result;
    }
}
