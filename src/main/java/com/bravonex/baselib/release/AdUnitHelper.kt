/*
 * Static helpers for ad ids: an exact-match test of a position id against one fixed string, and
 * extraction of the text after an id's last dot.
 */
package com.bravonex.baselib.release

import android.text.TextUtils

class AdUnitHelper {
    companion object {
        @JvmStatic
        fun isTargetAdUnit(posId: String): Boolean {
            return posId == "ca-app-pub-0000000000000000/0000000002"
        }

        @JvmStatic
        fun extractLastSegment(adId: String?): String? {
            if (TextUtils.isEmpty(adId)) return adId
            // Null or empty input is returned unchanged above; an id without a dot comes back
            // whole, and "a.b.c" gives "c".
            val split = adId!!.split("\\.".toRegex())
            return split.last()
        }
    }
}
