package com.bravonex.app.iab.services

import com.bravonex.baselib.sns.data.response.iab.IabValidateProductResponse
import com.google.gson.annotations.SerializedName
import io.reactivex.Observable
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.runBlocking
import retrofit2.http.Body
import retrofit2.http.POST

/**
 * Checks a paid material's store purchase (purchase JSON and its signature) with the app server;
 * a valid purchase is answered with the material's download url.
 */
class IabPgService(private val api: Api) {

    interface Api {
        @POST("/v1/iab/material/validate")
        fun validate(@Body body: ValidateParam): Deferred<IabValidateProductResponse>
    }

    data class ValidateParam(
        @SerializedName("material_type") val materialType: Int = 0,
        @SerializedName("purchase_data") val purchaseData: String = "",
        @SerializedName("signature") val signature: String = "",
        @SerializedName("product_id") val productId: String = ""
    )

    fun validate(materialType: Int, purchaseData: String?, signature: String?, productId: String): Observable<IabValidateProductResponse> =
        Observable.fromCallable {
            runBlocking { api.validate(ValidateParam(materialType, purchaseData ?: "", signature ?: "", productId)).await() }
        }
}
