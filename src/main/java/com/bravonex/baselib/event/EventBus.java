package com.bravonex.baselib.event;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;
import io.reactivex.subjects.Subject;

/**
 * Process-wide Rx event bus: post() hands an event to everyone currently observing its type.
 * Events posted while nobody observes are dropped.
 */
public class EventBus {
    private static final EventBus INSTANCE = new EventBus();

    private final Subject<Object> subject = PublishSubject.create().toSerialized();

    public static EventBus getInstance() {
        return INSTANCE;
    }

    public static EventBus getDefault() {
        return INSTANCE;
    }

    public void post(Object event) {
        if (event != null) {
            subject.onNext(event);
        }
    }

    public <T> Observable<T> observe(Class<T> type) {
        return subject.ofType(type);
    }

    public <T> Observable<T> toObservable(Class<T> type) {
        return observe(type);
    }

    public boolean hasObservers() {
        return subject.hasObservers();
    }
}
