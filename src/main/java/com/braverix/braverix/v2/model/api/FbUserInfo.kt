/*
 * Gathers a user's id, name, email, optional picture and likes.
 */
package com.braverix.braverix.v2.model.api

data class FbUserInfo(
        val id: String,
        val name: String,
        val email: String,
        val picture: FbPictureBox?,
        val likes: FbLikesBox?)
