package com.bravonex.baselib.sns.data.response

import com.google.gson.annotations.SerializedName

/**
 * Envelope fields of every account-server response: a result code (0 = success) and a message.
 */
open class SnsBaseResponse {
    @SerializedName("code")
    var code: Int = 0

    @SerializedName("msg")
    var msg: String? = null

    open fun isSuccess(): Boolean = code == 0
}
