/*
 * Carries the page, act and number bytes for the grid_batch event, written out like
 * page=1&act=2&number=5.
 */
package com.bravonex.baselib.analytics.grid

/**
name：grid_batch
 */
class GridBatch(
    private var page: Byte,
    private var act: Byte,
    private var number: Byte
) : GridEvent() {
    override fun getEventName(): String {
        return "grid_batch"
    }

    override fun toString(): String {
        return "page=$page&act=$act&number=$number"
    }

    companion object
}
