/*
 * Describes a group chat message, with Jackson mapping the JSON keys user, group, _id, date, name,
 * screen_name and profile_pic onto it, the same keys ChatMessageCorrectionNotification uses.
 */
package com.braverix.braverix.v2.model.notification

import com.fasterxml.jackson.annotation.JsonProperty
import com.braverix.braverix.v2.logic.manager.push.RemoteNotificationWithUserInfo
import java.util.Date

/**
 * Only userId and groupId are non-null, and content itself may be null.
 */
data class ChatMessageNotification(
        val content: String?,
        @JsonProperty("user")
        override val userId: String,
        @JsonProperty("group")
        val groupId: String,
        @JsonProperty("_id")
        val messageId: String?,
        @JsonProperty("date")
        val createdAt: Date?,
        @JsonProperty("name")
        override val userName: String?,
        @JsonProperty("screen_name")
        override val userScreenName: String?,
        @JsonProperty("profile_pic")
        override val userProfilePhoto: String?
) : RemoteNotificationWithUserInfo
