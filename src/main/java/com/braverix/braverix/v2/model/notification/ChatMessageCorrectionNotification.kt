/*
 * Describes a correction to a group chat message, built from JSON whose short keys such as user,
 * _id and profile_pic are mapped onto these properties by Jackson annotations.
 */
package com.braverix.braverix.v2.model.notification

import com.fasterxml.jackson.annotation.JsonProperty
import com.braverix.braverix.v2.logic.manager.push.RemoteNotificationWithUserInfo
import java.util.Date

/**
 * userId, groupId and correction are non-null, while the message id, date and user display fields
 * may be null.
 */
data class ChatMessageCorrectionNotification(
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
        override val userProfilePhoto: String?,
        val correction: ChatMessageCorrectionSimple
) : RemoteNotificationWithUserInfo;
