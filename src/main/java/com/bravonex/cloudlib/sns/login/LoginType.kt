package com.bravonex.cloudlib.sns.login

/**
 * A login provider chosen in the login dialogs. The code is the SnsLoginType value of the same
 * provider, so it can be stored and reported as the login type.
 */
sealed class LoginType(val code: Int) {
    object Facebook : LoginType(SnsLoginType.Facebook.value)
    object Instagram : LoginType(SnsLoginType.Instagram.value)
    object Email : LoginType(SnsLoginType.Mail.value)
    object Google : LoginType(SnsLoginType.Google.value)

    fun toSnsLoginType(): SnsLoginType? = SnsLoginType.of(code)
}
