/*
 * Stand-in for com.facebook.login.LoginResult (Facebook Android SDK; see LoginManager.kt for why the SDK
 * is stood in for): the token a login gave.
 */
package com.facebook.login

import com.facebook.AccessToken

class LoginResult(val accessToken: AccessToken)
