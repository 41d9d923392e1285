package com.bravonex.infoc.core

/**
 * Tells the report queue where to send rows. Without a server address rows stay queued.
 */
open class InfocServerController {

    /** The address rows are posted to, or null when there is none. */
    open fun getServerUrl(): String? = null

    /** Whether a send may be tried now. */
    open fun isServerAvailable(): Boolean = !getServerUrl().isNullOrEmpty()

    /** Called after a send, with its outcome. */
    open fun onSendResult(success: Boolean) {}

    companion object {
        @Volatile
        private var instance: InfocServerController? = null

        @JvmStatic
        fun setInfocServerControllerInstance(controller: InfocServerController?) {
            instance = controller
        }

        @JvmStatic
        fun getInstance(): InfocServerController? = instance
    }
}
