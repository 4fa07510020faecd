/*
 * Flattens a nullable picture into getters that return null when data is absent.
 */
package com.braverix.braverix.v2.model.api

data class FbPictureBox(val data: FbPicture?) {
    val height: Int? get() = data?.height
    val url: String? get() = data?.url
    val width: Int? get() = data?.width
    /**
     * Missing data counts as a silhouette, so this gives true.
     */
    val isSilhouette: Boolean get() = data?.isSilhouette ?: true
}
