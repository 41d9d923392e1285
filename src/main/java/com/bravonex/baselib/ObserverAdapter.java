/*
 * Holds at most one upstream Disposable in an atomic slot, so a subscription can be cut from any
 * thread: onSubscribe fills the slot, and dispose empties it and disposes whatever it held.
 */
package com.bravonex.baselib;

import java.util.concurrent.atomic.AtomicReference;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

/**
 * A disposable Observer whose callbacks do nothing unless overridden. Unlike RxJava's
 * DisposableObserver, onSubscribe may be overridden (to keep the upstream Disposable).
 */
public class ObserverAdapter<T> implements Observer<T>, Disposable {
    private final AtomicReference<Disposable> upstream = new AtomicReference<>();
    private volatile boolean disposed;

    @Override
    public void onSubscribe(Disposable d) {
        // A second subscription, or one that arrives after dispose, is disposed at once, so only
        // the first upstream is ever kept.
        if (disposed || !upstream.compareAndSet(null, d)) {
            d.dispose();
        }
    }

    @Override
    public void onNext(T t) {
    }

    @Override
    public void onError(Throwable e) {
    }

    @Override
    public void onComplete() {
    }

    @Override
    public void dispose() {
        disposed = true;
        Disposable d = upstream.getAndSet(null);
        if (d != null) {
            d.dispose();
        }
    }

    @Override
    public boolean isDisposed() {
        Disposable d = upstream.get();
        return disposed || (d != null && d.isDisposed());
    }
}
