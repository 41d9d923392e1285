/*
 * Maps interaction kinds to byte codes; Display and Browse share 1, Click and Tap share 2.
 */
package com.bravonex.baselib.analytics.event

sealed class EventType(val code: Byte) {
    object Display : EventType(1)
    object Browse : EventType(1)
    object Click : EventType(2)
    object Tap : EventType(2)
    object Swipe : EventType(3)
    object Scroll : EventType(4)
    object Custom : EventType(10)
}
