package com.bravonex.baselib.sns.data

import com.google.gson.annotations.SerializedName

/**
 * The signed-in user's profile as the account server returns it (and as it is stored locally).
 * premiumExpireAt is in epoch seconds, 0 when the account has no premium plan.
 */
class ProfileInfo {
    @SerializedName("uid")
    var uid: Long? = null

    @SerializedName("token")
    var token: String? = null

    @SerializedName("nickname")
    var nickname: String? = null

    @SerializedName("avatar")
    var avatar: String? = null

    @SerializedName("email")
    var email: String? = null

    @SerializedName("premium_expire_at")
    var premiumExpireAt: Long = 0
}
