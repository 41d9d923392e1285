package com.bravonex.cloudlib.sns.model

/**
 * The outcome of a login flow: the provider's login type, the page it started from and whether
 * it succeeded.
 */
data class LoginInfo(
    val loginType: Int = 0,
    val fromPage: String? = null,
    val success: Boolean = false,
    val errorCode: Int = 0
)
