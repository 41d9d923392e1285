/*
 * Shows one of two premium purchase dialogs, chosen by a cloud config flag, and passes the premium
 * banner URL on from the same config. The callback and the fragment manager are handed to the
 * dialog factory.
 */
package com.bravonex.app.release

import androidx.fragment.app.FragmentManager
import com.bravonex.app.home.release.PremiumDlgFragment
import com.bravonex.baselib.common.FragmentUtils
import com.bravonex.baselib.config.CommonCloudConfigUtils

object PremiumDialogHelper {
    /**
     * Implementers must supply onAccept and onCancel.
     */
    interface PremiumCallback {
        fun onAccept();
        /**
         * Empty default, so implementers must supply only onAccept and onCancel.
         */
        fun onError() {}
        fun onCancel();
    }

    fun showPremiumDialog(source: Byte, function: Byte, materialId: String, callback: PremiumCallback?,
                          sourceFromBanner: Boolean, supportFragmentManager: FragmentManager): Boolean {
        // When the flag is on, PremiumDlgFragment is shown under the tag "PremiumDlgFragment";
        // otherwise NewPremiumDlgFragment is shown under its LOG_TAG. The result is whatever
        // FragmentUtils.showDialog returns.
        return if (isNewPremiumEnabled()) {
            FragmentUtils.showDialog(
                supportFragmentManager,
                PremiumDlgFragment.FACTORY.newInstance(
                    source, function, materialId,
                    callback, supportFragmentManager, sourceFromBanner),
                "PremiumDlgFragment"
            )
        } else {
            FragmentUtils.showDialog(
                supportFragmentManager,
                NewPremiumDlgFragment.newInstance(
                    source, function, materialId,
                    callback, supportFragmentManager, sourceFromBanner),
                NewPremiumDlgFragment.LOG_TAG
            )
        }
    }

    private fun isNewPremiumEnabled(): Boolean {
        return CommonCloudConfigUtils.isNewPremiumEnabled()
    }

    fun getPremiumBannerUrl(): String {
        return CommonCloudConfigUtils.getPremiumBannerUrl()
    }
}
