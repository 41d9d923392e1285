/*
 * Base dialog fragment whose dialog has no frame or title, fills the whole window over a
 * backgroundColor fill that subclasses can override, and closes on a touch outside.
 */
package com.bravonex.baselib.dialogs

import android.app.Dialog
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.ViewGroup
import android.view.Window
import androidx.fragment.app.DialogFragment
import com.bravonex.baselib.R

open class AbsFullScreenDialog : DialogFragment() {

    open val backgroundColor = 0xaa000000.toInt()

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // The style is set before super.onCreateDialog builds the dialog, so the dialog is built
        // with this theme.
        setStyle(DialogFragment.STYLE_NO_FRAME, R.style.FullScreenDialogStyle)

        val dialog = super.onCreateDialog(savedInstanceState)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setCanceledOnTouchOutside(true)
        dialog.window?.setBackgroundDrawable(ColorDrawable(backgroundColor))
        dialog.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)

        return dialog
    }
}
