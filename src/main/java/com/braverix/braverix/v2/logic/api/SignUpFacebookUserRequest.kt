/*
 * Sign-up payload that combines the user's name and email, a social access token and id, an
 * optional interest list and device details, with the OS type defaulting to Android.
 */
package com.braverix.braverix.v2.logic.api

import com.fasterxml.jackson.annotation.JsonProperty
import com.braverix.braverix.v2.model.api.FacebookInterest

data class SignUpFacebookUserRequest(
        val name: String,
        val email: String,
        val accessToken: String,
        @JsonProperty("facebookId")
        val facebookId: String,
        val interests: List<FacebookInterest>?,
        val deviceId: String,
        val deviceModel: String,
        val osVersion: String,
        val osType: String = "Android"
)
