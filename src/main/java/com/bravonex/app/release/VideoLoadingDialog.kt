/*
 * Shows a full-screen loading overlay in its own layout over a translucent background. The user
 * cannot dismiss it by tapping outside or pressing back, so only code can close it.
 */
package com.bravonex.app.release

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.bravonex.app.R
import com.bravonex.baselib.dialogs.AbsFullScreenDialog

class VideoLoadingDialog : AbsFullScreenDialog() {
    private lateinit var rootView: View

    override val backgroundColor: Int
        get() = 0x55000000

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        rootView = inflater.inflate(R.layout.video_loading_dialog, container, false)

        // dialog must already exist here for the !! to pass. Together with isCancelable, it keeps
        // the overlay up until code dismisses it.
        dialog!!.setCanceledOnTouchOutside(false)
        isCancelable = false

        return rootView
    }

    override fun onDestroyView() {

        super.onDestroyView()
    }

    companion object
}
