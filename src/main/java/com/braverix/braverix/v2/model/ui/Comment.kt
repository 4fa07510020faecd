/*
 * Read-only display data for one comment, with a flag for own comments.
 */
package com.braverix.braverix.v2.model.ui

class Comment(
    val id: String,
    val senderId: String,
    val senderProfilePic: String?,
    val senderName: String?,
    val content: String?,
    val date: String?,
    val myOwn: Boolean) {
}
