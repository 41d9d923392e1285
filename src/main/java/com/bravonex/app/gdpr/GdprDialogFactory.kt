/*
 * Picks the GdprTermsUpdateDialog when GdprCheckUtils.shouldShowFullScreenDialog returns true for
 * the context, otherwise the footer variant.
 */
package com.bravonex.app.gdpr

import android.content.Context

import com.bravonex.baselib.release.GdprCheckUtils

class GdprDialogFactory {
    companion object Factory {
        fun createDialog (context: Context) : AbstractGdprTermsUpdateDialog {
           if(GdprCheckUtils.shouldShowFullScreenDialog(context)) {
               return GdprTermsUpdateDialog()
           } else {
               return FooterGdprTermsUpdateDialog()
           }
       }
    }

}
