package com.bravonex.baselib.config;

/**
 * Lazily created, process-wide instance: create() runs once, on the first get().
 */
public abstract class Singleton<T> {
    private volatile T instance;

    protected abstract T create();

    @SuppressWarnings("unchecked")
    public final T get() {
        if (instance == null) {
            synchronized (this) {
                if (instance == null) {
                    instance = create();
                }
            }
        }
        return instance;
    }
}
