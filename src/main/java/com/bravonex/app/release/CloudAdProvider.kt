/*
 * Supplies the ad view for the ad framework: a native banner holder built on the given context, or
 * null when there is no context.
 */
package com.bravonex.app.release

import android.content.Context
import com.bravonex.ad.view.AdProvider
import com.bravonex.ad.view.AdViewBase
import com.bravonex.app.cloud.ad.AdmobNativeBannerHolder2

class CloudAdProvider: AdProvider {

    override fun createAdapter(context: Context?): AdViewBase? {
        if (context != null) {
            return AdmobNativeBannerHolder2(context)
        } else {
            return null
        }
    }
}
