package com.bravonex.cloudlib.sns.login

/**
 * Login type values kept by SnsUtils (getLoginType/setLoginType): 1 Facebook, 2 Instagram,
 * 3 Mail, 4 Google.
 */
sealed class SnsLoginType(val value: Int) {
    object Facebook : SnsLoginType(1)
    object Instagram : SnsLoginType(2)
    object Mail : SnsLoginType(3)
    object Google : SnsLoginType(4)

    companion object {
        @JvmStatic
        fun of(value: Int): SnsLoginType? = when (value) {
            1 -> Facebook
            2 -> Instagram
            3 -> Mail
            4 -> Google
            else -> null
        }
    }
}
