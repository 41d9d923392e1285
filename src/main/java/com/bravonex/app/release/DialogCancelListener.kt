/*
 * Implements a dialog cancel callback whose body is empty, so cancelling triggers no extra work.
 */
package com.bravonex.app.release

import android.content.DialogInterface

class DialogCancelListener : DialogInterface.OnCancelListener {
    override fun onCancel(dialog: DialogInterface) {}
}
