package com.bravonex.baselib;

import io.reactivex.observers.DisposableObserver;

/**
 * A disposable Observer whose callbacks do nothing unless overridden.
 */
public class ObserverAdapter<T> extends DisposableObserver<T> {
    @Override
    public void onNext(T t) {
    }

    @Override
    public void onError(Throwable e) {
    }

    @Override
    public void onComplete() {
    }
}
