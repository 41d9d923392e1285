package com.bravonex.app.points.api;

import java.io.InterruptedIOException;

import retrofit2.HttpException;

/**
 * Turns any failure of a server call into an ApiException with a code.
 */
public class ApiExceptionUtils {
    public static ApiException getApiException(Throwable e) {
        if (e instanceof ApiException) {
            return (ApiException) e;
        }
        if (e instanceof HttpException) {
            return new ApiException(((HttpException) e).code(), e);
        }
        if (e instanceof InterruptedIOException) {
            // Socket and call timeouts.
            return new ApiException(124, e);
        }
        return new ApiException(111, e);
    }
}
