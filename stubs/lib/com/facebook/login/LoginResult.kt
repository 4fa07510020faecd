/*
 * Stand-in for com.facebook.login.LoginResult (Facebook Android SDK; see LoginManager.kt for why the SDK
 * is stood in for): the token a login gave, and which of the asked permissions were granted or denied.
 */
package com.facebook.login

import com.facebook.AccessToken

class LoginResult(
    val accessToken: AccessToken,
    val recentlyGrantedPermissions: Set<String>,
    val recentlyDeniedPermissions: Set<String>
)
