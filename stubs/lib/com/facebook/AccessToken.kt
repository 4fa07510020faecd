/*
 * Stand-in for com.facebook.AccessToken (Facebook Android SDK; see com/facebook/login/LoginManager.kt for
 * why the SDK is stood in for): a Facebook access token, and the current one of the app. The current
 * token is kept in SharedPreferences once FacebookSdk is initialized, so it outlives the process.
 */
package com.facebook

import android.content.Context

class AccessToken(
    val token: String,
    val userId: String,
    val permissions: Set<String>
) {

    companion object {
        private const val PREFERENCES = "com.facebook.AccessTokenManager.SharedPreferences"
        private const val KEY_TOKEN = "token"
        private const val KEY_USER_ID = "user_id"
        private const val KEY_PERMISSIONS = "permissions"

        private var current: AccessToken? = null
        private var loaded = false

        @JvmStatic
        @Synchronized
        fun getCurrentAccessToken(): AccessToken? {
            if (!loaded && FacebookSdk.isInitialized()) {
                loaded = true
                val preferences = preferences()
                val token = preferences.getString(KEY_TOKEN, null)
                val userId = preferences.getString(KEY_USER_ID, null)
                if (token != null && userId != null) {
                    current = AccessToken(token, userId, preferences.getStringSet(KEY_PERMISSIONS, null)?.toSet() ?: emptySet())
                }
            }
            return current
        }

        @JvmStatic
        @Synchronized
        fun setCurrentAccessToken(accessToken: AccessToken?) {
            current = accessToken
            if (FacebookSdk.isInitialized()) {
                loaded = true
                val editor = preferences().edit()
                if (accessToken == null) {
                    editor.clear()
                } else {
                    editor.putString(KEY_TOKEN, accessToken.token)
                        .putString(KEY_USER_ID, accessToken.userId)
                        .putStringSet(KEY_PERMISSIONS, HashSet(accessToken.permissions))
                }
                editor.apply()
            }
        }

        private fun preferences() =
            FacebookSdk.getApplicationContext().getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE)
    }
}
