package com.bravonex.app.iab.repository

import com.bravonex.app.iab.services.IabVerifyApi
import com.bravonex.baselib.sns.data.response.iab.IabValidateSubscribeResponse
import io.reactivex.Observable
import kotlinx.coroutines.runBlocking

/**
 * Sends a new purchase's receipt (purchase JSON and signature) to the app server for checking.
 */
class IabRepository(private val api: IabVerifyApi) {

    fun verify(orderInfo: String?, signature: String?): Observable<IabValidateSubscribeResponse> =
        Observable.fromCallable {
            runBlocking { api.verify(IabVerifyApi.VerifyParam(orderInfo ?: "", signature ?: "")).await() }
        }
}
