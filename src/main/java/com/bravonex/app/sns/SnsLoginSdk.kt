package com.bravonex.app.sns

import android.app.Activity
import android.os.Bundle
import com.bravonex.app.sns.models.SnsModel
import com.bravonex.baselib.sns.data.ProfileInfo
import com.bravonex.cloudlib.sns.SnsUtils

/**
 * Turns the sign-in SDK's result (the "signData" bundle the sign-in activity returns, holding the
 * provider's server auth code) into a login on the account server.
 */
object SnsLoginSdk {
    const val KEY_AUTH_CODE = "authCode"

    /** No auth code came back from the sign-in SDK. */
    const val ERROR_NO_TOKEN = 2

    @JvmStatic
    fun login(activity: Activity, signData: Bundle?, recaptchaToken: String, callback: SnsCallback<ProfileInfo>?) {
        val accessToken = signData?.getString(KEY_AUTH_CODE)
        if (accessToken.isNullOrEmpty()) {
            callback?.onFailure(ERROR_NO_TOKEN, SnsException(ERROR_NO_TOKEN, "no auth code from sign-in"))
            return
        }
        SnsModel.loginWithAuth(activity, accessToken, SnsUtils.getLoginType(), recaptchaToken, callback)
    }
}
