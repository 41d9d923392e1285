package com.bravonex.app.iab.factory

import android.content.Context
import com.bravonex.app.api.ApiClient
import com.bravonex.app.iab.services.IabPgService
import com.bravonex.app.iab.services.IabVerifyApi
import com.bravonex.app.iab.validation.SubscriptionValidator

/**
 * Builds the server-side subscription check used by the web paywall.
 */
class BillingClientBuilder {
    fun create(context: Context?): SubscriptionValidator =
        SubscriptionValidator(ApiClient().createService(IabVerifyApi::class.java))

    /** The server check of a paid material's purchase (the material detail dialogs). */
    fun createPgService(context: Context?): IabPgService =
        IabPgService(ApiClient().createService(IabPgService.Api::class.java))
}
