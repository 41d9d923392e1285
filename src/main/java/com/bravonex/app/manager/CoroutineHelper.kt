package com.bravonex.app.manager

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.async
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlin.coroutines.Continuation
import kotlin.coroutines.CoroutineContext

/**
 * Bridges callback-style work into Deferred values. The callback forms run their block at once on
 * the calling thread, inside the caller's context, and hand it a Continuation; the Deferred
 * completes when the block's code resumes that continuation. Being children of the caller's job,
 * they are cancelled with it.
 */
object CoroutineHelper {

    fun <T> asyncWithContinuation(context: CoroutineContext,
                                  block: (CoroutineContext, Continuation<T>) -> Unit): Deferred<T> =
        CoroutineScope(context).async(start = CoroutineStart.UNDISPATCHED) {
            suspendCancellableCoroutine<T> { cont -> block(context, cont) }
        }

    fun <T> asyncCallback(context: CoroutineContext,
                          block: (CoroutineContext, Continuation<T>) -> Unit): Deferred<T> =
        asyncWithContinuation(context, block)

    fun <T> asyncWithCallback(context: CoroutineContext,
                              block: (CoroutineContext, Continuation<T>) -> Unit): Deferred<T> =
        asyncWithContinuation(context, block)

    fun <T> asyncDeferred(context: CoroutineContext,
                          block: (CoroutineContext, Continuation<T>) -> Unit): Deferred<T> =
        asyncWithContinuation(context, block)

    /**
     * Runs a plain computation on the given dispatcher and returns its result as a Deferred.
     */
    fun <T> asyncOn(dispatcher: CoroutineDispatcher, block: suspend CoroutineScope.() -> T): Deferred<T> =
        CoroutineScope(dispatcher).async(block = block)
}
