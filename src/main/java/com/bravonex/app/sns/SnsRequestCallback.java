package com.bravonex.app.sns;

/**
 * Base callback for account requests; subclasses override what they handle.
 */
public class SnsRequestCallback<T> implements SnsCallback<T> {

    public SnsRequestCallback() {
    }

    @Override
    public void onSuccess(T data) {
    }

    @Override
    public void onFailure(int code, Exception t) {
    }
}
