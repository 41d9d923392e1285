package com.bravonex.app.async

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.async
import kotlin.coroutines.Continuation
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.suspendCoroutine

/**
 * Runs a callback-style block on the given context and returns a Deferred that completes when the
 * block resumes the continuation it is handed.
 */
fun <T> CoroutineScope.suspendAsync(context: CoroutineContext, block: (CoroutineScope, Continuation<T>) -> Unit): Deferred<T> =
    async(context) {
        suspendCoroutine<T> { continuation -> block(this, continuation) }
    }
