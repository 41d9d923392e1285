package com.bravonex.app.release.repo

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer

/**
 * Tells the editor's views that edit state shared between panels changed (e.g. a watermark's
 * opacity), so they redraw. Each change carries a running count.
 */
class ReleaseRepo private constructor() {

    private val changes = MutableLiveData<Int>()
    private var count = 0

    /** Calls observer on the main thread after each change, while owner is started. */
    fun observeChanges(owner: LifecycleOwner, observer: Observer<Int>) {
        changes.observe(owner, observer)
    }

    companion object {
        private val instance = ReleaseRepo()

        @JvmStatic
        fun getInstance(): ReleaseRepo = instance

        @JvmStatic
        fun notifyChanged() {
            synchronized(instance) {
                instance.count++
                instance.changes.postValue(instance.count)
            }
        }
    }
}
