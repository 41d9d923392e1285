/*
 * Shows the updated terms full screen and reports the user's response through the base class. When
 * the view is created it fills the terms text from an HTML string resource, sends link taps to the
 * inherited link listener, wires the accept button to acceptTerms and reports code 1 to both event
 * types. Back is caught at key-up, where it reports code 2 to both event types and calls
 * exitAfterDelay.
 */
package com.bravonex.app.gdpr

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.text.Html
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.bravonex.app.R
import com.bravonex.baselib.analytics.event.GdprEvent
import com.bravonex.baselib.analytics.grid.GridGdprEvent
import com.bravonex.baselib.settings.AppPreferences
import com.bravonex.baselib.util.LinkClickHelper

/**
 * Full-screen variant of the terms-update prompt (see FooterGdprTermsUpdateDialog): the terms
 * text with its links and an accept button. Accept stores the acceptance and restarts the app;
 * back reports code 2 and exits.
 */
class GdprTermsUpdateDialog : AbstractGdprTermsUpdateDialog() {

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // setStyle is called before super so the dialog the base class creates already has the
        // frameless full-screen theme; calling it after the dialog exists would not change that
        // dialog.
        setStyle(DialogFragment.STYLE_NO_FRAME, R.style.Theme_FullScreen)
        return super.onCreateDialog(savedInstanceState)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
            inflater.inflate(R.layout.fragment_gdpr_terms_update, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The cast fails if gdpr_desc is missing, because the result is cast to a non-null
        // TextView.
        val desc = findViewCached(R.id.gdpr_desc) as TextView
        desc.text = Html.fromHtml(resources.getString(R.string.gdpr_splash_title), Html.FROM_HTML_MODE_LEGACY)
        LinkClickHelper.attach(desc).setOnLinkClickListener(linkListener)
        findViewCached(R.id.gdpr_accept)!!.setOnClickListener { acceptTerms() }
        // Returning true on key-up consumes back, so the dialog is not cancelled. Every other key,
        // and the key-down of back, returns false and is handled normally.
        dialog!!.setOnKeyListener(DialogInterface.OnKeyListener { _, keyCode, event ->
            if (keyCode == KeyEvent.KEYCODE_BACK && event.action == KeyEvent.ACTION_UP) {
                GridGdprEvent(AppPreferences.getInstance().gdprRandomUuid, 2.toByte()).reportAsync()
                GdprEvent(AppPreferences.getInstance().gdprRandomUuid, 2.toByte()).reportAsync()
                exitAfterDelay()
                return@OnKeyListener true
            }
            false
        })
        // Runs on each view creation, so a recreated fragment reports code 1 again.
        GridGdprEvent(AppPreferences.getInstance().gdprRandomUuid, 1.toByte()).reportAsync()
        GdprEvent(AppPreferences.getInstance().gdprRandomUuid, 1.toByte()).reportAsync()
    }
}
