/*
 * Shows a non-cancelable progress dialog with a looping Lottie animation and a title chosen by the
 * deleting flag. Binding the views starts an asynchronous load of the animation asset, and the
 * callback loops and plays it. The cancel button and the back key both report through
 * clickListener with the dialog and a which of 0. Back goes to backPressListener instead when that
 * is set. Dismissing the dialog cancels both the pending load and the running animation.
 */
package com.bravonex.app.release.gridtemplate.ui

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.airbnb.lottie.Cancellable
import com.airbnb.lottie.LottieAnimationView
import com.airbnb.lottie.LottieComposition
import com.bravonex.app.R
import com.bravonex.baselib.listener.BackPressListener

class LoadingDialog : DialogFragment() {
    /**
     * Receives cancel requests from both the cancel button and the back key, always with which 0,
     * so it cannot tell the two apart.
     */
    var clickListener: DialogInterface.OnClickListener? = null
    var backPressListener: BackPressListener? = null
        private set

    private var compositionTask: Cancellable? = null
    private var lottieView: LottieAnimationView? = null
    private var cancelButton: View? = null

    /**
     * Read only when the view is bound, so it must be set before the dialog is shown. True selects
     * the delete-progress title instead of the downloading one.
     */
    var deleting: Boolean = false

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.loading_dialog_layout, container)
        bindViews(view)
        return view
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // Set before super.onCreateDialog because the dialog is built with the style and theme
        // chosen here.
        setStyle(DialogFragment.STYLE_NO_FRAME, R.style.Theme_Dialog)
        val dialog = super.onCreateDialog(savedInstanceState)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        // Touching outside does not dismiss, so only the back key and the cancel button can end
        // the wait.
        dialog.setCanceledOnTouchOutside(false)

        // Releasing the back key is consumed and forwarded to the back-press listener, or to the
        // click listener as a cancel when no back-press listener is set.
        dialog.setOnKeyListener(object : DialogInterface.OnKeyListener {
            override fun onKey(dialog: DialogInterface, keyCode: Int, event: KeyEvent): Boolean {
                // The press falls through with false, and consuming the release keeps the dialog's
                // own back handling from dismissing it.
                if (keyCode == KeyEvent.KEYCODE_BACK && event.action == KeyEvent.ACTION_UP) {
                    val listener = backPressListener
                    if (listener != null) listener.onBackPressed() else clickListener?.onClick(dialog, 0)
                    return true
                }
                return false
            }
        })

        dialog.setOnDismissListener(object : DialogInterface.OnDismissListener {
            override fun onDismiss(dialog: DialogInterface) {
                // Runs on every dismissal, so an asset load still in flight never starts playback
                // on a closed dialog.
                releaseAnimation()
            }
        })

        return dialog
    }

    private fun bindViews(view: View?) {
        // A null view leaves every view field null, and the later safe calls then do nothing.
        view ?: return

        lottieView = view.findViewById(R.id.loadingLottie)
        cancelButton = view.findViewById(R.id.loadingCancel)
        (view.findViewById<View?>(R.id.loadingTitle) as? TextView)?.apply {
            setText(if (deleting) R.string.cloud_feed_delete_progressing else R.string.social_dialog_downloading_template)
        }

        // The returned handle is kept so releaseAnimation can cancel the load if the dialog is
        // dismissed before it finishes.
        compositionTask = LottieComposition.Factory.fromAssetFileName(activity, "lottieanimation/save_loading.json") { composition: LottieComposition? ->
            lottieView?.apply {
                loop(true)
            }
            lottieView?.setComposition(composition!!)
            lottieView?.playAnimation()
        }

        cancelButton?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                clickListener?.onClick(dialog, 0)
            }
        })
    }

    private fun releaseAnimation() {
        compositionTask?.cancel()
        lottieView?.cancelAnimation()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
