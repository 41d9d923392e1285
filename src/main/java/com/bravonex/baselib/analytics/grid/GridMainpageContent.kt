/*
 * Describes the grid_mainpage_content event for home page content: position, content type, action,
 * page and an optional content id, written as key=value pairs. It extends StatsEvent directly
 * rather than GridEvent.
 */
package com.bravonex.baselib.analytics.grid

import com.bravonex.baselib.event.StatsEvent

/**
 *  首页内容埋点
 *  name: grid_mainpage_content
 */
class GridMainpageContent(
    private var position: Byte ,
    private var contentType: Byte ,
    private var act: Byte ,
    private var page: Byte ,
    private var contentId: String = ""
) : StatsEvent() {

    override fun getEventName(): String {
        return "grid_mainpage_content"
    }

    override fun toString(): String {
        return "position=$position&content_type=$contentType&act=$act&page=$page&content_id=$contentId"
    }

    companion object
}
