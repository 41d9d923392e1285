/*
 * Sends a login-finished signal to registered listeners through the single instance in Holder.
 */
package com.bravonex.cloudlib.sns.login

import java.util.concurrent.CopyOnWriteArrayList

/**
 * Tells registered listeners that a login flow has finished (successfully or not).
 */
class LoginEventManager private constructor() {

    interface Listener {
        fun onLoginFinish()
    }

    /**
     * A copy-on-write list lets a listener remove itself inside onLoginFinish without breaking the
     * loop. addListener skips duplicates.
     */
    private val listeners = CopyOnWriteArrayList<Listener>()

    fun addListener(listener: Listener) {
        if (!listeners.contains(listener)) listeners.add(listener)
    }

    fun removeListener(listener: Listener) {
        listeners.remove(listener)
    }

    fun onLoginFinish() {
        for (l in listeners) l.onLoginFinish()
    }

    object Holder {
        @JvmField
        val instance = LoginEventManager()
    }
}
