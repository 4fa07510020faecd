/*
 * Push payload for a chat message correction; the JSON keys group and _id map to groupId and
 * messageId.
 */
package com.braverix.braverix.v2.model

import com.fasterxml.jackson.annotation.JsonProperty

data class ChatCorrectionNotification(
        @JsonProperty("group") val groupId: String,
        @JsonProperty("_id") val messageId: String,
        val correction: ChatMessageCorrectionSimple
)
