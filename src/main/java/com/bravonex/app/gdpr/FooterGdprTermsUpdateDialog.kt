/*
 * Footer variant of the GDPR terms dialog, with the notice and an accept button. Once the view
 * exists, the notice HTML is rendered and its links are routed to the base link listener. A
 * back-key handler is installed and an event with code 1 is reported. Tapping accept runs the base
 * acceptTerms, while releasing back reports code 2 and exits after a delay.
 */
package com.bravonex.app.gdpr

import android.app.Dialog
import android.content.DialogInterface
import android.os.Build
import android.os.Bundle
import android.text.Html
import android.text.Spanned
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

class FooterGdprTermsUpdateDialog : AbstractGdprTermsUpdateDialog(), View.OnClickListener {

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // Must be set before super.onCreateDialog, which builds the dialog from the style and
        // theme in effect at that moment.
        setStyle(DialogFragment.STYLE_NO_FRAME, R.style.Theme_FullScreen)

        val dialog = super.onCreateDialog(savedInstanceState)
        return dialog
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
            inflater.inflate(R.layout.fragment_footer_gdpr_terms_update, container)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Runs before super.onViewCreated; the fragment's view is already set here, so
        // findViewCached can resolve ids.
        bindViews(view)
        super.onViewCreated(view, savedInstanceState)
    }

    private fun bindViews(root:View) {
        // The blocking layer gets this listener so its clicks are consumed, but onClick has no
        // branch for its id, so they do nothing.
        findViewCached(R.id.blocking_layer)!!.setOnClickListener(this)
        (findViewCached(R.id.footer_gdpr_accept) as TextView).setOnClickListener(this)
        var gdprDesc: Spanned? = null;
        val text = resources.getString(R.string.gdpr_splash_title)
        // API 24 and later take the flags argument; older versions use the one-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            gdprDesc = Html.fromHtml(text, Html.FROM_HTML_MODE_LEGACY)
        } else {
            @Suppress("deprecation")
            gdprDesc = Html.fromHtml(text)
        }
        (findViewCached(R.id.footer_aggrGdprDesc) as TextView).setText(gdprDesc)
        LinkClickHelper.attach(findViewCached(R.id.footer_aggrGdprDesc) as TextView).setOnLinkClickListener(this.linkListener)
        dialog!!.setOnKeyListener(object : DialogInterface.OnKeyListener{
            override fun onKey(dialogInterface : DialogInterface?, keyCode : Int, event:KeyEvent?) : Boolean {
                // Only the key-up of back is consumed and triggers the exit. Every other key, and
                // the back key-down, return false and keep their normal handling.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    if (event!!.action == KeyEvent.ACTION_UP) {
                        GridGdprEvent(AppPreferences.getInstance().gdprRandomUuid, 2.toByte()).reportAsync()
                        GdprEvent(AppPreferences.getInstance().gdprRandomUuid, 2.toByte()).reportAsync()
                        exitAfterDelay();
                        return true
                    }
                }
                return false
            }
        })

        GridGdprEvent(AppPreferences.getInstance().gdprRandomUuid, 1.toByte()).reportAsync()
        GdprEvent(AppPreferences.getInstance().gdprRandomUuid, 1.toByte()).reportAsync()
    }

    override fun onClick(v: View?) {
        v?.let {
            when (it.id) {
                R.id.footer_gdpr_accept -> {
                    acceptTerms()
                }
            }
        }
    }

    /**
     * Separate cache used by the override below, so the base class map stays empty in this
     * subclass.
     */
    private var viewCache4: HashMap<Int, View?>? = null

    override fun findViewCached(viewId: Int): View? {
        if (viewCache4 == null)
            viewCache4 = HashMap<Int, View?>()

        var cached: View? = viewCache4!![viewId]
        if (cached == null) {
            view?.let {
                cached = it.findViewById<View>(viewId)
                viewCache4!![viewId] = cached
            }
        }
        return cached
    }

    override fun clearViewCache() {
        viewCache4?.clear()
    }

    /**
     * The base onDestroyView already calls the overridden clearViewCache, so this map is cleared a
     * second time.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        clearViewCache()
    }
}
