package com.bravonex.baselib.sns.callback

/**
 * A LoginCallback that also hears when the login request is in progress.
 */
abstract class LoginStateCallback : LoginCallback {
    abstract fun onLoading()
}
