package com.bravonex.app.sns

import androidx.fragment.app.Fragment
import com.bravonex.app.sns.models.SnsModel
import com.google.gson.JsonObject
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.launch
import org.json.JSONObject

/**
 * Account requests outside login: reset a forgotten password and resend the activation mail.
 * Each request runs once it is tied to a fragment, and its result is delivered only while that
 * fragment is still added.
 */
object SnsAccountApi {

    @JvmStatic
    fun resetPassword(email: String, callback: SnsRequestCallback<JSONObject>?): Request =
        Request(callback) { SnsModel.snsApi.resetPassword(SnsModel.EmailLoginParam(email = email)) }

    @JvmStatic
    fun resendVerifyEmail(email: String, password: String, callback: SnsRequestCallback<JSONObject>?): Request =
        Request(callback) {
            SnsModel.snsApi.resendVerifyEmail(SnsModel.EmailLoginParam(email = email, password = password))
        }

    class Request internal constructor(
        private val callback: SnsRequestCallback<JSONObject>?,
        private val call: () -> Deferred<JsonObject>
    ) {
        fun attachTo(fragment: Fragment) = execute(fragment)

        fun execute(fragment: Fragment) {
            SnsModel.launch {
                try {
                    val rsp = JSONObject(call().await().toString())
                    if (!fragment.isAdded) return@launch
                    val code = rsp.optInt("code", -1)
                    if (code == 0) {
                        callback?.onSuccess(rsp)
                    } else {
                        callback?.onFailure(code, SnsException(code))
                    }
                } catch (e: Exception) {
                    if (fragment.isAdded) callback?.onFailure(1, e)
                }
            }
        }
    }
}
