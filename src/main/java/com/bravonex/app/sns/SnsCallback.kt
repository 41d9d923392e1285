package com.bravonex.app.sns

/**
 * Result of one account request: the parsed data, or the server's error code (t is an
 * SnsException for server errors, the thrown exception for network errors).
 */
interface SnsCallback<T> {
    fun onSuccess(data: T)

    fun onFailure(code: Int, t: Exception)
}
