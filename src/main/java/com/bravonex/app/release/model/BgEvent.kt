package com.bravonex.app.release.model

import com.bravonex.app.resources.bg.BeiJingResourcesInfo

/**
 * Events between the background list and its sub panel.
 */
sealed class BgEvent {
    /** A package to apply in the sub panel; index -1 means its first page. */
    open class BgApplyEvent(val index: Int, val info: BeiJingResourcesInfo) : BgEvent()

    /** The list's name for the same event. */
    class Apply(index: Int, info: BeiJingResourcesInfo) : BgApplyEvent(index, info)
}
