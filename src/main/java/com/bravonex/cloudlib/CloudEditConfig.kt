package com.bravonex.cloudlib

import android.content.Context
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability

/**
 * Edit-related settings the cloud library reads from its client (the app).
 */
class CloudEditConfig(private val proxy: CloudClientProxy?) {

    /** Whether the single-edit picker is choosing a video rather than a photo. */
    val isChooseVideoOnSingleEdit: Boolean
        get() = proxy?.isChooseVideoOnSingleEdit() ?: false

    fun isGooglePlayServiceAvailable(context: Context): Boolean {
        return try {
            GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context) == ConnectionResult.SUCCESS
        } catch (e: Exception) {
            false
        } catch (e: NoClassDefFoundError) {
            false
        }
    }
}
