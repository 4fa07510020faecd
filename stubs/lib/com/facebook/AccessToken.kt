/*
 * Stand-in for com.facebook.AccessToken (Facebook Android SDK; see com/facebook/login/LoginManager.kt for
 * why the SDK is stood in for): a Facebook access token.
 */
package com.facebook

class AccessToken(
    val token: String,
    val userId: String,
    val permissions: Set<String>
)
