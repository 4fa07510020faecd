/*
 * Stand-in for com.facebook.login.LoginManager (Facebook Android SDK). The SDK signs in through the
 * Facebook service, which these machines cannot reach, so this one keeps the SDK's shape and flow: a
 * login starts, for a result, the sign-in activity com.facebook.FacebookActivity, whose answer comes back
 * through the caller's CallbackManager to the registered FacebookCallback. The stand-in FacebookActivity
 * answers at once for the stand-in account; a test may answer the started activity otherwise to reach
 * the cancel and error paths. Only the calls the app makes are written.
 */
package com.facebook.login

import android.app.Activity
import android.content.Intent
import com.facebook.AccessToken
import com.facebook.CallbackManager
import com.facebook.FacebookActivity
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.internal.CallbackManagerImpl

class LoginManager private constructor() {

    /** Starts the sign-in activity for the result that [activity] hands to its CallbackManager. */
    fun logInWithReadPermissions(activity: Activity, permissions: Collection<String>?) {
        val intent = Intent(activity, FacebookActivity::class.java)
            .putStringArrayListExtra(FacebookActivity.EXTRA_PERMISSIONS, ArrayList(permissions ?: emptyList()))
        activity.startActivityForResult(intent, LOGIN_REQUEST_CODE)
    }

    /** Has [callbackManager] pass the results of logins to [callback]. */
    fun registerCallback(callbackManager: CallbackManager, callback: FacebookCallback<LoginResult>) {
        if (callbackManager !is CallbackManagerImpl) {
            throw FacebookException("Unexpected CallbackManager, please use the provided Factory.")
        }
        callbackManager.registerCallback(LOGIN_REQUEST_CODE) { resultCode, data -> onActivityResult(resultCode, data, callback) }
    }

    /** Signs out of Facebook; the stand-in keeps no token between logins, so nothing is left to forget. */
    fun logOut() {
    }

    /**
     * An error message in the answer is an error; a cancelled answer without one is a cancel; an
     * answer with a token and a user id is a success.
     */
    private fun onActivityResult(resultCode: Int, data: Intent?, callback: FacebookCallback<LoginResult>): Boolean {
        val errorMessage = data?.getStringExtra(FacebookActivity.EXTRA_ERROR_MESSAGE)
        val token = data?.getStringExtra(FacebookActivity.EXTRA_TOKEN)
        val userId = data?.getStringExtra(FacebookActivity.EXTRA_USER_ID)
        when {
            errorMessage != null -> callback.onError(FacebookException(errorMessage))
            resultCode == Activity.RESULT_CANCELED -> callback.onCancel()
            resultCode == Activity.RESULT_OK && token != null && userId != null -> {
                val granted = data.getStringArrayListExtra(FacebookActivity.EXTRA_GRANTED_PERMISSIONS)?.toSet() ?: emptySet()
                callback.onSuccess(LoginResult(AccessToken(token, userId, granted)))
            }
            else -> callback.onError(FacebookException("Unexpected call to LoginManager.onActivityResult"))
        }
        return true
    }

    companion object {
        /** The request code of the sign-in activity. */
        const val LOGIN_REQUEST_CODE = 0xface

        private val loginManager by lazy { LoginManager() }

        @JvmStatic
        fun getInstance(): LoginManager = loginManager
    }
}
