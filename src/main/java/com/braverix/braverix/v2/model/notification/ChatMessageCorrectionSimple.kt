/*
 * Holds a correction's content and its author id, bound from JSON key author.
 */
package com.braverix.braverix.v2.model.notification

import com.fasterxml.jackson.annotation.JsonProperty

data class ChatMessageCorrectionSimple(
    @JsonProperty("author")
    val authorId: String,
    val content: String
)
