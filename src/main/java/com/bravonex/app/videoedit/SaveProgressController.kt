/*
 * Keeps a progress overlay up while any of several reasons is active: beginProgress records a
 * reason and shows the view, and endProgress drops it and hides the view once none remain.
 */
package com.bravonex.app.videoedit

import com.bravonex.app.widget.CommonProgressView

class SaveProgressController(private val mProgressView: CommonProgressView) {

    enum class ProgressReason {
        INIT, VIDEO_SEEK, SAVE
    }

    /**
     * A set, so beginning the same reason twice needs only one end; ending a reason never begun
     * does nothing.
     */
    private val reasons = HashSet<ProgressReason>()

    /**
     * Updates the shown value only; the reasons are left unchanged.
     */
    fun showProgress(type: CommonProgressView.ProgressType, vararg param: Int) {
        mProgressView.setProgress(type, *param)
    }

    fun beginProgress(type: CommonProgressView.ProgressType, reason: ProgressReason) {
        reasons.add(reason)
        mProgressView.show(type)
    }

    // The view is hidden only once no reason to show it remains
    fun endProgress(reason: ProgressReason) {
        reasons.remove(reason)

        if (reasons.isEmpty()) {
            mProgressView.hide()
        }
    }
}
