/*
 * Compares a target version name with one stored in preferences under a key, and can record the
 * app's installed version there. Both names are split on dots and compared numerically part by
 * part. The companion caches one checker per key, so a later getOrCreate with the same key returns
 * the first checker and keeps its first target.
 */
package com.bravonex.baselib.util

import com.bravonex.baselib.common.FragmentUtils
import com.bravonex.baselib.common.TheApplication
import com.bravonex.baselib.settings.AppPreferences

class VersionChecker(
        private val prefKey: String,
        targetVersionName: String
) {
    private val targetParts = targetVersionName.split(".")
    private var storedVersionName = AppPreferences.getInstance().getAppVersionComparator(prefKey)
    private var storedParts = storedVersionName.split(".")

    // Compares the target version with the stored one part by part; positive when the target is newer.
    fun compareVersion(updateStoredIfNeeded: Boolean = false): Int {
        var res = 0
        synchronized(this) {
            val size = targetParts.size.coerceAtLeast(storedParts.size)
            if (size >= 0) {
                for (i in 0..size) {
                    // Missing or non-numeric parts count as 0, so target "1.2" equals stored
                    // "1.2.0", and "1.10" beats "1.9" because 10 > 9.
                    val v1 = targetParts.getOrNull(i)?.toIntOrNull() ?: 0
                    val v2 = storedParts.getOrNull(i)?.toIntOrNull() ?: 0
                    res = v1.compareTo(v2)
                    if (res != 0)
                        break
                }
            }

            if (updateStoredIfNeeded) {
                // Runs after the comparison, so the returned result reflects the stored version as
                // it was before the update.
                updateStoredVersion()
            }
        }

        return res
    }

    fun isUpdateNeeded(): Boolean {
        return compareVersion() > 0
    }

    fun updateStoredVersion() {
        synchronized(this) {
            // JVM monitors are reentrant, so this nested lock and comparison do not block when
            // called from compareVersion.
            val result = compareVersion()
            if (result != 0) {
                // Stores the app's installed version name rather than the target, and only when
                // the target and stored versions differ.
                storedVersionName = FragmentUtils.getVersionName(TheApplication.getAppContext())
                storedParts = storedVersionName.split(".")
                AppPreferences.getInstance().setAppVersionComparator(prefKey, storedVersionName)
            }
        }
    }

    companion object {
        private val instances = mutableMapOf<String, VersionChecker>()

        @JvmStatic
        fun getOrCreate(targetKey: String, targetVersion: String): VersionChecker =
                instances.getOrPut(targetKey) { VersionChecker(targetKey, targetVersion) }
    }
}
