package com.bravonex.baselib.event;

import io.reactivex.disposables.Disposable;

/**
 * Disposes subscriptions that may be null or already disposed.
 */
public class RxUtils {
    public static void unsubscribe(Disposable disposable) {
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }
    }

    public static void release(Disposable disposable) {
        unsubscribe(disposable);
    }
}
