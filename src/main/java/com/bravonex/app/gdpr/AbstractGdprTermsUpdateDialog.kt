/*
 * Base dialog for the GDPR terms update screens, whose subclasses build the layout and call
 * acceptTerms or exitAfterDelay from their handlers. Accepting reports three analytics events,
 * records acceptance through GdprCheckUtils and then restarts the process. The exit path ends the
 * process after a short delay. A lazily created id-to-view map saves repeated findViewById lookups
 * and is emptied when the view is destroyed.
 */
package com.bravonex.app.gdpr

import android.content.Intent
import android.view.View
import android.widget.TextView

import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity

import io.reactivex.Completable
import io.reactivex.CompletableObserver
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import com.bravonex.baselib.analytics.event.GdprEvent
import com.bravonex.baselib.analytics.grid.GridGdprEvent
import com.bravonex.baselib.analytics.vido.VidoGdprEvent
import com.bravonex.baselib.common.FragmentUtils
import com.bravonex.baselib.common.SimpleWebViewActivity
import com.bravonex.baselib.config.AppLogger
import com.bravonex.baselib.release.GdprCheckUtils
import com.bravonex.baselib.settings.AppPreferences
import com.bravonex.baselib.util.LinkClickHelper

import java.util.concurrent.TimeUnit

open class AbstractGdprTermsUpdateDialog : DialogFragment() {
    /**
     * Returns false without showing anything when either argument is null. The fragment tag is
     * always the simple name of GdprTermsUpdateDialog, whichever subclass is passed.
     */
    fun show(activity: FragmentActivity?, dialog: AbstractGdprTermsUpdateDialog?): Boolean {
        if (activity != null && dialog != null) {
            FragmentUtils.showDialog(activity.supportFragmentManager, dialog, GdprTermsUpdateDialog::class.java.simpleName)
            return true
        }
        return false
    }

    private val requestCode: Int = 1024
    /**
     * Opens tapped links from the dialog text in the in-app web view, and returning true marks the
     * click as handled.
     */
    protected val linkListener: LinkClickHelper.OnLinkClickListener = object : LinkClickHelper.OnLinkClickListener {
        override fun onLinkClick(view: TextView?, url: String?): Boolean {
            SimpleWebViewActivity.openUrl(context, url, "")
            return true
        }
    }

    /**
     * Ends the process once the delayed Completable finishes; errors are only logged, so the app
     * keeps running in that case.
     */
    private class ExitSubscriber : CompletableObserver {
        override fun onComplete() {
            System.exit(0)
        }

        override fun onError(e: Throwable) {
            AppLogger.logException(e)
        }

        override fun onSubscribe(d: Disposable) {
        }
    }

    /**
     * restartApp ends the runtime, so the event reports and the accepted flag have to be issued
     * before it.
     */
    fun acceptTerms() {
        GridGdprEvent(AppPreferences.getInstance().gdprRandomUuid, 3.toByte()).reportAsync()
        GdprEvent(AppPreferences.getInstance().gdprRandomUuid, 3.toByte()).reportAsync()
        VidoGdprEvent(AppPreferences.getInstance().gdprRandomUuid, 3.toByte()).reportAsync()
        GdprCheckUtils.setTermsAccepted(true)
        restartApp()
    }

    protected fun exitAfterDelay() {
        // The 200 ms delay runs on the io scheduler, and completion, and with it the exit, is
        // delivered on the main thread.
        Completable.complete().delay(200, TimeUnit.MILLISECONDS).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(ExitSubscriber())
    }

    fun restartApp() {
        val ctx = dialog!!.context
        val mPendingIntent = Intent.makeRestartActivityTask(ctx.packageManager
                .getLaunchIntentForPackage(ctx.packageName).component)
        ctx.startActivity(mPendingIntent)
        Runtime.getRuntime().exit(0)
    }

    private var viewCache: HashMap<Int, View?>? = null

    open fun findViewCached(viewId: Int): View? {
        if (viewCache == null)
            viewCache = HashMap<Int, View?>()

        var cached: View? = viewCache!![viewId]
        if (cached == null) {
            view?.let {
                cached = it.findViewById<View>(viewId)
                viewCache!![viewId] = cached
            }
        }
        return cached
    }

    open fun clearViewCache() {
        viewCache?.clear()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        clearViewCache()
    }
}
