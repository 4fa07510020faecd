package com.braverix.braverix.v2.model.api

import com.braverix.braverix.v2.R
import com.braverix.braverix.v2.logic.api.SavedLanguagesResponse
import com.braverix.braverix.v2.logic.api.SavedPhotosResponse
import com.braverix.braverix.v2.logic.api.UpdatedProfileResponse
import com.braverix.braverix.v2.util.getResources2

// Blank paths become null; relative paths are resolved against the image base URL.
fun String.normalized(): String? = when {
    // Blank or whitespace-only paths yield null, so callers treat them as no image.
    this.isBlank() -> null
    // Any value beginning with "http", including https, is kept as an absolute URL.
    this.startsWith("http") -> this
    else -> {
        val baseUrl = getResources2().getString(R.string.image_base_url)
        // One leading slash is dropped so "/a.jpg" and "a.jpg" both append to the base URL as
        // "a.jpg".
        val fragment = if (this.startsWith("/")) this.substring(1) else this
        baseUrl + fragment
    }
}

/**
 * Each helper returns a copy that replaces only its own fields, leaving the rest of the user
 * unchanged.
 */
fun User.withUpdatedLanguages(updatedPart: SavedLanguagesResponse) =
        copy(
                languagesLearning = updatedPart.languagesLearning,
                languagesSpoken = updatedPart.languagesSpoken
        )

fun User.withUpdatedProfile(updatedPart: UpdatedProfileResponse) =
        copy(
                name = updatedPart.name,
                screenName = updatedPart.screenName,
                dob = updatedPart.dateOfBirth,
                meAbout = updatedPart.meAbout
        )

/**
 * All seven photo slots are overwritten, so a slot absent from the response is taken as it stands.
 */
fun User.withUpdatedPhotos(updatedPart: SavedPhotosResponse) =
        copy(
                profilePic = updatedPart.profilePic,
                photo1 = updatedPart.photo1,
                photo2 = updatedPart.photo2,
                photo3 = updatedPart.photo3,
                photo4 = updatedPart.photo4,
                photo5 = updatedPart.photo5,
                photo6 = updatedPart.photo6
        )

fun User.withUpdatedVerificationFlags(status: Int) =
        copy(
                profileStatus = status
        )
