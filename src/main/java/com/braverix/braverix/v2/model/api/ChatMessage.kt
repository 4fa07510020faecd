/*
 * Realm-stored chat message read from JSON by Jackson. It links its author and an optional
 * correction, and refers to its group only through groupId, because the group object is skipped by
 * both Realm and Jackson. isMy and mode are stored locally but never read from JSON, so call
 * updateOwnership with the current user id before relying on isRead for the user's own messages.
 */
package com.braverix.braverix.v2.model.api

import com.fasterxml.jackson.annotation.JsonIgnore
import com.fasterxml.jackson.annotation.JsonProperty
import io.realm.RealmObject
import io.realm.annotations.Ignore
import io.realm.annotations.Index
import io.realm.annotations.PrimaryKey
import java.util.Date

@Suppress("unused")
open class ChatMessage : RealmObject() {

    @JsonProperty("_id")
    @PrimaryKey
    var id: String? = null

    var user: ChatUser? = null

    var content: String? = ""

    var correction: ChatMessageCorrection? = null

    var translatedMessage: String? = null

    var isTranslationExpanded: Boolean = false

    @JsonProperty("_created_at")
    @Index
    var createdAt: Date? = null

    var readAt: Date? = null

    @JsonIgnore
    @Ignore
    var group: ChatGroup? = null

    @JsonProperty("group")
    var groupId: String? = null

    @JsonIgnore
    var isMy: Boolean = false

    @JsonIgnore
    var mode: Int = MODE_NONE

    /**
     * The user's own messages always count as read, and other messages count as read only once
     * readAt is set.
     */
    val isRead: Boolean get() = readAt != null || isMy

    companion object {
        const val FIELD_CREATED_AT = "createdAt"
        const val FIELD_READ = "readAt"
        const val FIELD_GROUP_ID = "groupId"
        const val FIELD_ID = "id"
        const val FIELD_AUTHOR_ID = "user.id"
        const val FIELD_MODE = "mode"
        const val MODE_NONE = 0
        const val MODE_TRANSLATE = 1
        const val MODE_CORRECT = 2
    }

    fun updateOwnership(myUserId: String?) {
        // If both the author id and myUserId are null, the message is marked as the user's own,
        // because null == null holds.
        isMy = user?.id == myUserId
    }

}
