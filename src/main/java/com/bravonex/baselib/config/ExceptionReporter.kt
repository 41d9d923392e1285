package com.bravonex.baselib.config

/** Reports a caught exception to the app's log of failures. */
object ExceptionReporter {
    @JvmStatic
    fun report(throwable: Throwable) {
        AppLogger.report(throwable)
    }
}
