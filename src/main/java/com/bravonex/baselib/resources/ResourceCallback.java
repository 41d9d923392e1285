package com.bravonex.baselib.resources;

/**
 * Result of a store list request: the parsed data, a failure with its code, or a cancel.
 */
public interface ResourceCallback<T> {
    void onSuccess(T data);

    void onFailure(int code, Exception e);

    void onCancel();
}
