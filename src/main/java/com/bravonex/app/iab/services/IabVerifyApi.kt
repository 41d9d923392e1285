package com.bravonex.app.iab.services

import com.bravonex.baselib.sns.data.response.iab.IabValidateSubscribeResponse
import com.google.gson.annotations.SerializedName
import kotlinx.coroutines.Deferred
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

/**
 * The app server's purchase checks: a store receipt (purchase JSON and its signature) and the
 * state of a subscription.
 */
interface IabVerifyApi {

    @POST("/v1/iab/verify")
    fun verify(@Body body: VerifyParam): Deferred<IabValidateSubscribeResponse>

    @GET("/v1/iab/subscription/validate")
    fun validateSubscription(
        @Query("package_name") packageName: String?,
        @Query("subscription_id") subscriptionId: String?
    ): Deferred<IabValidateSubscribeResponse>

    data class VerifyParam(
        @SerializedName("purchase_data") val purchaseData: String = "",
        @SerializedName("signature") val signature: String = ""
    )
}
