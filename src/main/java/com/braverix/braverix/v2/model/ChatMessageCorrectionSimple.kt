/*
 * Chat message correction whose author ID is serialized under the JSON key author.
 */
package com.braverix.braverix.v2.model

import com.fasterxml.jackson.annotation.JsonProperty

data class ChatMessageCorrectionSimple(
    @JsonProperty("author") val authorId: String,
    val content: String
)
