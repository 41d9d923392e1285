package com.bravonex.baselib.dialogs

import android.app.Dialog
import android.os.Bundle
import androidx.fragment.app.DialogFragment

class AlertDialogFragment : DialogFragment() {

    private var dialog:Dialog? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The wrapped dialog is held only in memory. A fragment recreated without it (rotation,
        // process restore) closes instead of showing a plain default dialog.
        if (dialog == null) {
            showsDialog = false
            dismissAllowingStateLoss()
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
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
