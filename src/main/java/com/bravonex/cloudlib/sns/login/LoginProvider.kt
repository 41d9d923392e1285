package com.bravonex.cloudlib.sns.login

/**
 * The providers offered by the login dialog, as LoginType values.
 */
object LoginProvider {
    @JvmField val Facebook: LoginType = LoginType.Facebook
    @JvmField val Google: LoginType = LoginType.Google
    @JvmField val Instagram: LoginType = LoginType.Instagram
    @JvmField val Email: LoginType = LoginType.Email
}
