/*
 * Click handler that dismisses whichever dialog's button was pressed; being private, only this
 * file can use it.
 */
package com.bravonex.app.release

import android.content.DialogInterface

private object DialogDismissListener : DialogInterface.OnClickListener{
    override fun onClick(dialog: DialogInterface, which: Int) {
        dialog.dismiss()
    }
}
