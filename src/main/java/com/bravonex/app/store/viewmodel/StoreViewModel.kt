/*
 * Sends store-screen events through LiveData: reset() emits a hide-bottom-bar event and
 * postTitle() emits a title event for observers.
 */
package com.bravonex.app.store.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.MutableLiveData
import com.bravonex.app.store.ui.StoreActivity

class StoreViewModel : ViewModel() {
    private val resetEvent = MutableLiveData<StoreActivity.StoreEvents.HideBottomBarEvent>()
    private val titleEvent = MutableLiveData<StoreActivity.StoreEvents.TitleEvent>()

    val _resetEvent get() = resetEvent
    val _titleEvent get() = titleEvent

    fun reset() {
        // postValue can be called from any thread and delivers later on the main thread, so
        // several posts made before delivery arrive as only the last one.
        resetEvent.postValue(StoreActivity.StoreEvents.HideBottomBarEvent())
    }

    fun postTitle(title: String) {
        titleEvent.postValue(StoreActivity.StoreEvents.TitleEvent(title))
    }
}
