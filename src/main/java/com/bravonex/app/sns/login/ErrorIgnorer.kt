/*
 * An Rx error consumer that drops every Throwable it receives.
 */
package com.bravonex.app.sns.login

import io.reactivex.functions.Consumer

internal object ErrorIgnorer : Consumer<Throwable> {
    override fun accept(error: Throwable) {
        // Ignore error.
    }
}
