package com.bravonex.baselib.util

// Runs block only when the number is positive; null otherwise.
inline fun <reified T: Number, R: Any> T.onGT0(block: () -> R) =
        when (this) {
            is Long -> if (this > 0) block.invoke() else null
            is Int -> if (this > 0) block.invoke() else null
            is Short -> if (this > 0) block.invoke() else null
            is Byte -> if (this > 0) block.invoke() else null
            else -> null
        }

/**
 * Returns the receiver, not the block's result; a null receiver gives null without running block.
 */
inline fun <reified T: Any, R> T?.letIfNotNull(block: (T) -> R) = this?.let { block(this); this }

// Runs block only for null; always returns null.
inline fun <reified T: Any, R> T?.letIfNull(block: (T?) -> R): T? = if (this == null) { block(this); this } else null

/**
 * Returns a non-null receiver unchanged; for null, runs block and returns null.
 */
inline fun <reified T: Any, R> T?.runIfNull(block: (T?) -> R) = this?.let { this } ?: run { block(this);null }

// Runs block only for a non-null value; always returns null.
inline fun <reified T: Any, R> T?.runIfNotNull(block: (T) -> R): T? = this?.let { block(it); null }

/**
 * Throws NoSuchElementException on an empty collection.
 */
fun <T> randomItem(list: Collection<T>): T = list.random()
