/*
 * Device details sent to AuthService.firstSignUp; osType defaults to Android unless a caller
 * overrides it.
 */
package com.braverix.braverix.v2.logic.api

data class FirstSignUpRequest(val deviceId: String,
                              val deviceModel: String,
                              val osVersion: String,
                              val osType: String = "Android")
