/*
 * Shows a message read from fragment arguments, along with a cancel button, in a dialog that
 * neither Back nor an outside touch can close. The only way out through this code is the cancel
 * button, which dismisses the dialog and then calls the optional listener.
 */
package com.bravonex.baselib.dialogs

import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import com.bravonex.baselib.FragmentStringArgDelegate
import com.bravonex.baselib.R
import android.widget.TextView

class VideoProcessingDialog : DialogFragment() {

    companion object

    /**
     * Read from the fragment's arguments, so the message survives recreation, unlike the listener.
     */
    private val msg: String by FragmentStringArgDelegate()

    var listener: CancelListener? = null

    fun interface CancelListener {
        fun onCancel()
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.video_processing_dialog, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        view.findViewById<View>(R.id.cancel_btn).setOnClickListener {
            dismissAllowingStateLoss()
            listener?.onCancel()
        }

        view.findViewById<TextView>(R.id.msg_view).let {
            it.text = msg
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        // Blocks Back and outside-touch dismissal, leaving cancel_btn as the only exit.
        setCancelable(false)
        dialog.setCanceledOnTouchOutside(false)
        return dialog
    }
}
