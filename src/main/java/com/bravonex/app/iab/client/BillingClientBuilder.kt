package com.bravonex.app.iab.client

import android.content.Context
import com.bravonex.app.api.ApiClient
import com.bravonex.app.iab.repository.IabRepository
import com.bravonex.app.iab.services.IabVerifyApi

/**
 * Builds the repository that checks purchases with the app server.
 */
class BillingClientBuilder {
    fun build(context: Context?): IabRepository = IabRepository(ApiClient().createService(IabVerifyApi::class.java))
}
