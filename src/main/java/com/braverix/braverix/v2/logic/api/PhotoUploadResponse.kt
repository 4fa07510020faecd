/*
 * Holds the filename returned for one uploaded photo.
 */
package com.braverix.braverix.v2.logic.api

data class PhotoUploadResponse(
    val filename: String
)
