/*
 * Bridges a cross-process flow to the share screen: started with action "action_show_result_page",
 * it logs an event, reads ShareInfo from the intent and requests an interstitial with itself as
 * the callback. Any other action closes it at once. When the ad reports finished, it opens
 * NewShareActivity and broadcasts ACTION_AD_CLOSED. Any result that comes back is remapped and
 * handed to its own caller before it closes.
 */
package com.bravonex.app.cloud.share.newshare

import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.bravonex.ad.ads.InterstitialAdManager
import com.bravonex.app.infoc.gridplus.InfocLogger
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlin.coroutines.CoroutineContext

class CrossProcessVideoEditorStubActivity : AppCompatActivity(), InterstitialAdManager.AdCallback, CoroutineScope {
    private var shareInfo: ShareInfo? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val intent = this.getIntent()
        if ("action_show_result_page" == intent!!.action) {
            // The filter and ratio types come from extras that default to 0, and the ratio is
            // narrowed to a byte for the logger.
            InfocLogger(18.toByte(), 1.toByte(), 2.toByte(), 50.toByte(), intent.getIntExtra("extra_filter_type", 0), 0, 0, 0, 0.toByte(), 0.toByte(), 0, 0, 0.toByte(), 0.toByte(), 0.toByte(), 1.toByte(), 0.toByte(), "", "", 0.toByte(), "", 0.toByte(), 0.toByte(), intent.getIntExtra("extra_ratio_type", 0).toByte()).report()

            prepareAndShowAd(intent)
        } else {
            finish()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        val onResultCode: Int
        // map the video editor's result codes to the ones reported to the caller
        when(resultCode) {
            34816 -> {
                onResultCode = 8194
            }
            34825 -> {
                onResultCode = 8193
            }
            34833 -> {
                onResultCode = 8192
            }
            else -> {
                // Every code not listed, including cancellation (0), is forwarded as -1, the value
                // of Activity.RESULT_OK.
                onResultCode = -1
            }
        }

        this.setResult(onResultCode, data)
        finish()
    }

    private fun prepareAndShowAd(intent: Intent) {
        // shareInfo must be set before the ad is requested because onAdFinished reads it. If it is
        // null, launchShare returns without opening anything.
        shareInfo = ShareInfo.fromIntent(intent)
        InterstitialAdManager.showInterstitial(18, true, null, this, 9)
    }

    private fun openNewShare() {
        NewShareActivity.launchShare(this, shareInfo, CrossProcessVideoEditorStubActivity::class.java.simpleName)
        // The broadcast is sent even when launchShare returned early.
        this.sendBroadcast(Intent(ACTION_AD_CLOSED))
    }

    override fun onAdSucceeded() {

    }

    override fun onAdFinished() {
        openNewShare()
    }

    companion object {
        @JvmField
        val ACTION_AD_CLOSED = CrossProcessVideoEditorStubActivity::class.java.name + ".action_ad_closed"
    }

    private val job = Job()

    /**
     * Coroutines in this scope run on the main thread as children of job, and start without
     * redispatch when already on the main thread.
     */
    override val coroutineContext: CoroutineContext = Dispatchers.Main.immediate + job
}
