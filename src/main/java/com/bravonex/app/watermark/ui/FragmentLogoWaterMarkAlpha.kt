/*
 * Shows a child alpha-adjust fragment for a logo watermark and passes each alpha value the user
 * picks on to logoItem. After each value it calls ReleaseRepo.notifyChanged. onCreateView inflates
 * rootView, and after that onActivityCreated adds the child, which starts with the logo's current
 * alpha. One coroutine reads values from the child's alphaChannel. A second coroutine waits for
 * the child's result code, tells listener on OK or cancel, and then detaches. Both coroutines run
 * in MainScope, and onDestroy cancels that scope.
 */
package com.bravonex.app.watermark.ui

import android.app.Activity
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.FragmentActivity
import com.bravonex.app.R
import com.bravonex.app.manager.CoroutineHelper
import com.bravonex.app.release.FragmentGenericAlphaAdjust
import com.bravonex.app.release.repo.ReleaseRepo
import com.bravonex.app.watermark.model.WaterMarkLogoItem
import com.bravonex.baselib.common.CommonBaseFragmentEx
import kotlin.coroutines.Continuation
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

/**
 * Logo watermark alpha adjust screen
 */
class FragmentLogoWaterMarkAlpha: CommonBaseFragmentEx(), CoroutineScope by MainScope() {
    companion object {
        private var TAG: String = FragmentLogoWaterMarkAlpha::class.java.simpleName

        @JvmStatic
        val logTag: String
            get() = TAG
    }

    private var rootView: View? = null

    private var alphaAdjust: FragmentGenericAlphaAdjust? = null

    private var activity: FragmentActivity? = null

    var logoItem: WaterMarkLogoItem? = null

    var listener: FragmentWatermark.WatermarkListener? = null

    /**
     * The activity is kept only when it is a FragmentActivity; any other kind leaves the field
     * null.
     */
    override fun onAttach(activity: Activity) {
        if (activity is FragmentActivity) {
            this.activity = activity
        }
        super.onAttach(activity)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        rootView = inflater.inflate(R.layout.water_mark_logo_alpha_adjust_layout, container, false)
        return rootView
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The child is added only if onCreateView inflated a view.
        if (null != rootView) {
            addAlphaAdjustFragment()
        }
    }

    private fun monitorEvent() {
        launch {
            // If alphaAdjust is still null when this coroutine runs, it ends at once and no alpha
            // changes are passed on.
            val baseAdjustAlphaFragment = alphaAdjust ?: return@launch
            // The loop hangs here between values and stops only when the channel closes or the
            // scope is cancelled.
            for (alpha in baseAdjustAlphaFragment.alphaChannel) {
                logoItem?.alpha = alpha
                ReleaseRepo.notifyChanged()
            }
        }
    }

    private fun addAlphaAdjustFragment() {
        launch {
            // The adjust fragment resumes the continuation with its result code when it closes.
            val delegate = CoroutineHelper.asyncCallback(coroutineContext) { _, cont: Continuation<Int> ->
                if (!isFragmentUnusable()) {
                    alphaAdjust = FragmentGenericAlphaAdjust()
                    // If logoItem is null, no child is added and the continuation is never given
                    // to anything.
                    logoItem?.let { item ->
                        alphaAdjust!!.initAlpha(item.alpha)
                        alphaAdjust!!.attachContinuation(cont)
                        val ft = childFragmentManager.beginTransaction()
                        ft.add(R.id.alphaContent, alphaAdjust!!, FragmentGenericAlphaAdjust.TAG).commit()
                    }
                }
            }
            // The monitor starts after the delegate is built, and it reads alphaAdjust at the
            // moment it runs.
            monitorEvent()
            val result = delegate.await()
            // Any other result code skips the listener, but the fragment still detaches.
            if (result == FragmentGenericAlphaAdjust.RESULT_OK || result == FragmentGenericAlphaAdjust.RESULT_CANCEL) {
                listener?.onEditDismissed()
            }
            detachFromActivity()
        }
    }

    override fun onDestroy() {
        // Cancelling the scope stops the channel loop and the pending await, so neither one
        // touches the fragment after it is destroyed.
        cancel()
        super.onDestroy()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
