/*
 * Reports a batch action as event bizny_batch; BatchEvent(2, 1, 5) yields page=2&act=1&number=5.
 */
package com.bravonex.baselib.analytics.event

class BatchEvent(
    private var page: Byte,
    private var act: Byte,
    private var number: Byte
) : BaseEvent() {
    override fun getEventName(): String = "bizny_batch"

    override fun toString(): String {
        return "page=$page&act=$act&number=$number"
    }

    companion object
}
