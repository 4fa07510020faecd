/*
 * Stand-in for com.facebook.FacebookCallback (Facebook Android SDK; see LoginManager.kt for why the SDK is
 * stood in for): the outcome of a Facebook operation such as a login.
 */
package com.facebook

interface FacebookCallback<RESULT> {
    fun onSuccess(result: RESULT)
    fun onCancel()
    fun onError(error: FacebookException)
}
