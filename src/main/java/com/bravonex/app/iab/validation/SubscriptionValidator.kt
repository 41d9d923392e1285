package com.bravonex.app.iab.validation

import com.bravonex.app.iab.services.IabVerifyApi
import com.bravonex.baselib.sns.data.response.iab.IabValidateSubscribeResponse
import io.reactivex.Observable
import kotlinx.coroutines.runBlocking

/**
 * Asks the app server for the state of a subscription (by package and purchase token).
 */
class SubscriptionValidator(private val api: IabVerifyApi) {
    fun validate(packageName: String?, subscriptionId: String?): Observable<IabValidateSubscribeResponse> =
        Observable.fromCallable { runBlocking { api.validateSubscription(packageName, subscriptionId).await() } }
}
