/*
 * Request body for profile fields, where dateOfBirth is a plain string whose format is not checked
 * here.
 */
package com.braverix.braverix.v2.logic.api

data class SaveProfileRequest(
    val name: String,
    val screenName: String,
    val dateOfBirth: String,
    val meAbout: String
)
