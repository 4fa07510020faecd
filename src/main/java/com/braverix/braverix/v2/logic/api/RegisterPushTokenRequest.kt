/*
 * Request body for a push token, where deviceType defaults to "android" unless a value is given.
 */
package com.braverix.braverix.v2.logic.api

import com.fasterxml.jackson.annotation.JsonProperty

data class RegisterPushTokenRequest(
   @JsonProperty("deviceToken") val deviceToken: String,
   @JsonProperty("deviceType") val deviceType: String = "android"
)
