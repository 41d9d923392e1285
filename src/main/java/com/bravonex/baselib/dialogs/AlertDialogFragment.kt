package com.bravonex.baselib.dialogs

import android.app.Dialog
import android.os.Bundle
import androidx.fragment.app.DialogFragment

class AlertDialogFragment : DialogFragment() {

    private var dialog:Dialog? = null

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // The wrapped dialog is held only in memory. If the fragment is recreated, this falls back
        // to a plain default dialog.
        return dialog?:super.onCreateDialog(savedInstanceState)
    }

    companion object Factory {
        /**
         * create() is the only place a custom dialog gets attached.
         */
        fun create(dialog: Dialog): AlertDialogFragment {
           return AlertDialogFragment().apply {
                this.dialog = dialog
            }
        }
    }


    override fun onDestroyView() {
        super.onDestroyView()
    }
}
