package com.bravonex.app.iab.billing

import android.app.Activity
import android.widget.Toast
import com.bravonex.app.R

/**
 * Tells the user that a store purchase failed, with the store's error code. A purchase the user
 * cancelled (code 1) is not an error.
 */
object IabErrorHelper {
    @JvmStatic
    fun showError(activity: Activity?, code: Int) {
        if (activity == null || activity.isFinishing || code == 1) {
            return
        }
        Toast.makeText(activity, activity.getString(R.string.paywall_error) + code, Toast.LENGTH_SHORT).show()
    }
}
