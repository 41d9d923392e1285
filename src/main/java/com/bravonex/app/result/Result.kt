/*
 * Sealed success-or-failure result; Success also carries a count, which defaults to 1.
 */
package com.bravonex.app.result

sealed class Result<out T> {
    class Success<T>(val result: T, val count:Int = 1) : Result<T>()
    class Failure(val exception:Throwable): Result<Nothing>()
}
