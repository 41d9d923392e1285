package com.bravonex.app.sns.login

import c.c.d.f

/**
 * Error consumer that drops every error, so the delayed dismiss never throws.
 */
internal object ErrorIgnorer : f<Throwable> {
    override fun accept(error: Throwable) {
        // Ignore error.
    }
}
