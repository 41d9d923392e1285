package com.bravonex.baselib.result;

/**
 * The state of a resource load as a screen shows it: loading, loaded with its data, or failed
 * with its error.
 */
public class ResourceResult<T> {
    public enum ResultState {
        LOADING,
        SUCCESS,
        ERROR
    }

    public final ResultState state;
    public final T data;
    public final Throwable error;

    private ResourceResult(ResultState state, T data, Throwable error) {
        this.state = state;
        this.data = data;
        this.error = error;
    }

    public static <T> ResourceResult<T> loading() {
        return new ResourceResult<>(ResultState.LOADING, null, null);
    }

    public static <T> ResourceResult<T> success(T data) {
        return new ResourceResult<>(ResultState.SUCCESS, data, null);
    }

    public static <T> ResourceResult<T> error(Throwable error) {
        return new ResourceResult<>(ResultState.ERROR, null, error);
    }
}
