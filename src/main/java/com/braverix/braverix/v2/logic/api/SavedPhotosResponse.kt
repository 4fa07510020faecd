/*
 * Response with profilePic and photo1 to photo6, and any of them may be null.
 */
package com.braverix.braverix.v2.logic.api

data class SavedPhotosResponse(
    val profilePic: String?,
    val photo1: String?,
    val photo2: String?,
    val photo3: String?,
    val photo4: String?,
    val photo5: String?,
    val photo6: String?
)
