package com.bravonex.app.common

/** The outcome of a load. */
sealed class LoadResult {
    object Success : LoadResult()
    class Failure(val error: Throwable?) : LoadResult()
}
