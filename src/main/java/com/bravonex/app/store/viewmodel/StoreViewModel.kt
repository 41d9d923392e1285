package com.bravonex.app.store.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.p
import com.bravonex.app.store.ui.StoreActivity

class StoreViewModel : ViewModel() {
    private val resetEvent = p<StoreActivity.StoreEvents.HideBottomBarEvent>()
    private val titleEvent = p<StoreActivity.StoreEvents.TitleEvent>()

    /**
     * Both getters return the same private holders each time, so callers see whatever reset and
     * postTitle send.
     */
    val _resetEvent get() = resetEvent
    val _titleEvent get() = titleEvent

    fun reset() {
        resetEvent.a(StoreActivity.StoreEvents.HideBottomBarEvent())
    }

    fun postTitle(title: String) {
        titleEvent.a(StoreActivity.StoreEvents.TitleEvent(title))
    }
}
