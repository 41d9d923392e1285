/*
 * Each time a dialog using this listener becomes visible, it sends one premium plan analytics
 * report through two event classes, passing both the same arguments.
 */
package com.bravonex.app.release

import android.content.DialogInterface
import com.bravonex.baselib.analytics.event.PremiumPlanEvent
import com.bravonex.baselib.analytics.grid.GridPremiumPlanEvent

class DialogShowListener : DialogInterface.OnShowListener {
    override fun onShow(dialogInterface: DialogInterface) {
        GridPremiumPlanEvent.report(1.toByte(), 60.toByte(), "", 99.toByte())
        PremiumPlanEvent.report(1.toByte(), 60.toByte(), "", 99.toByte())
    }
}
