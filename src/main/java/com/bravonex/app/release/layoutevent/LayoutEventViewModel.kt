/*
 * Routes layout events to observers through two LiveData streams, one for loads and one for
 * updates. Posting works from any thread and delivers on the main thread. If several values are
 * posted before delivery, observers see only the last one. As a CoroutineScope, it runs launched
 * work on the main dispatcher under one shared job.
 */
package com.bravonex.app.release.layoutevent

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.bravonex.app.release.layoutevent.event.LayoutEvent
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.Channel

class LayoutEventViewModel: ViewModel(), CoroutineScope {
    private val loadEvents = MutableLiveData<LayoutEvent>()
    private val updateEvents = MutableLiveData<LayoutEvent>()

    fun getLoadEvents(): MutableLiveData<LayoutEvent> = loadEvents
    fun getUpdateEvents(): MutableLiveData<LayoutEvent> = updateEvents

    private val job = Job()

    /**
     * Immediate dispatch runs work at once when already on the main thread instead of queueing it.
     */
    override val coroutineContext: CoroutineContext = Dispatchers.Main.immediate + job

    private val eventChannel = Channel<LayoutEvent>(Channel.UNLIMITED)

    fun postLoadEvent(event: LayoutEvent) {
        loadEvents.postValue(event)
    }

    fun postUpdateEvent(event: LayoutEvent) {
        updateEvents.postValue(event)
    }

    override fun onCleared() {
        super.onCleared()
    }
}
