/*
 * Derives video quality flags from the shorter side of the camera's QUALITY_HIGH recording
 * profile. Full HD means a short side of at least 1080, and high quality also needs a preference
 * flag and pro status.
 */
package com.bravonex.baselib.util

import android.media.CamcorderProfile
import com.bravonex.baselib.config.AppLogger
import com.bravonex.baselib.config.ProStatus
import com.bravonex.baselib.settings.AppPreferences

object VideoUtils {
    @JvmStatic
    fun isFullHd(): Boolean {
        return getShortSide() >= 1080
    }

    @JvmStatic
    fun getShortSide(): Int {
        try {
            val profile = CamcorderProfile.get(CamcorderProfile.QUALITY_HIGH)
            if (profile != null) {
                // Takes the smaller dimension so that orientation does not matter: 1920x1080 and
                // 1080x1920 both give 1080.
                return if (profile.videoFrameHeight > profile.videoFrameWidth) {
                    profile.videoFrameWidth
                } else {
                    profile.videoFrameHeight
                }
            }
        } catch (e: Exception) {
            AppLogger.logException(e)
        }

        // Returns 0 for a missing profile or a logged exception, which reads as not full HD.
        return 0
    }

    @JvmStatic
    fun isHighQualityEnabled(): Boolean {
        val appPreferences = AppPreferences.getInstance();
        return appPreferences.isShowSlideshowSaveDialog() && isFullHd() && ProStatus.isPro();
    }

    @JvmStatic
    fun isSupport1080P(): Boolean = isFullHd()
}
