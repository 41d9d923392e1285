package com.bravonex.app.release.model

import androidx.lifecycle.ViewModel
import com.bravonex.app.resources.bg.BeiJingResourcesInfo
import kotlinx.coroutines.channels.Channel

/**
 * Activity-scoped channels between the background list, its sub panel and the page fragments.
 */
class BgViewModel : ViewModel() {
    /** The page the pager moved to; the list scrolls to its package. */
    val pageChannel = Channel<BgItemGroup>(Channel.CONFLATED)

    /** The sub panel's name for pageChannel. */
    val pageSelectChannel: Channel<BgItemGroup>
        get() = pageChannel

    /** Colours to apply to the canvas or the selected text. */
    val colorChannel = Channel<Int>(Channel.UNLIMITED)

    /** Packages whose detail dialog the list opens. */
    val detailChannel = Channel<BeiJingResourcesInfo>(Channel.UNLIMITED)

    /** Events for the sub panel. */
    val controlChannel = Channel<BgEvent>(Channel.UNLIMITED)

    /** The list's name for controlChannel. */
    val applyChannel: Channel<BgEvent>
        get() = controlChannel

    /** Taps on page items, with the package of the page. */
    val itemClickChannel = Channel<Pair<BgItem, BeiJingResourcesInfo?>>(Channel.UNLIMITED)

    /** Packages whose archive must be downloaded before an item can be applied. */
    val downloadChannel = Channel<BeiJingResourcesInfo>(Channel.UNLIMITED)

    override fun onCleared() {
        pageChannel.close()
        colorChannel.close()
        detailChannel.close()
        controlChannel.close()
        itemClickChannel.close()
        downloadChannel.close()
    }
}
