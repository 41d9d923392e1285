package com.bravonex.cloudlib.sns.login

/**
 * Login-type constants shared by the SNS login flows.
 */
object SnsManager {
    object LoginTypes {
        /** Stored as the login type while a sign-in runs in an outside SDK activity. */
        const val SDK_LOGIN_TYPE = 5

        @JvmStatic
        fun sdkLoginType(): Int = SDK_LOGIN_TYPE
    }
}
