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

    /**
     * Opens the premium page for the material (a cloud template's id); the report source and
     * category are those of the template unlock events (1 and 2).
     */
    fun showPremiumDialog(fm: androidx.fragment.app.FragmentManager, materialId: String) {
        com.bravonex.app.release.PremiumDialogHelper.showPremiumDialog(1, 2, materialId, null, false, fm)
    }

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
