/*
 * Picture URL and size, all nullable; isSilhouette defaults to false.
 */
package com.braverix.braverix.v2.model.api

data class FbPicture(
        val url: String?,
        val width: Int?,
        val height: Int?,
        val isSilhouette: Boolean = false)
