package com.bravonex.infoc.core

/**
 * Settings of the report queue, given by the app at start-up.
 */
abstract class InfocConfig {
    /** Product code sent with every row. */
    abstract fun getProductId(): Int

    abstract fun getChannel(): String

    /** Whether rows may be sent at all (e.g. only with the user's consent). */
    open fun isReportEnabled(): Boolean = true

    /** Queued (delayed) rows are sent once this many are waiting. */
    open fun getBatchSize(): Int = 20

    companion object {
        @Volatile
        private var instance: InfocConfig? = null

        @JvmStatic
        fun setInstance(config: InfocConfig?) {
            instance = config
        }

        @JvmStatic
        fun getInstance(): InfocConfig? = instance
    }
}
