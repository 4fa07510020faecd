/*
 * Realm-stored chat group that Jackson fills from JSON, with the server "_id" as the primary key.
 * groupName, groupPic and otherUserId are neither stored nor read from JSON, so other code has to
 * set them after loading. The constants give Realm query paths, some of which reach into the
 * linked last message.
 */
package com.braverix.braverix.v2.model.api

import com.fasterxml.jackson.annotation.JsonIgnore
import com.fasterxml.jackson.annotation.JsonProperty
import io.realm.RealmList
import io.realm.RealmObject
import io.realm.annotations.Ignore
import io.realm.annotations.PrimaryKey

@Suppress("unused")
open class ChatGroup : RealmObject(), ChatGroupInfo {
    @JsonProperty("_id")
    @PrimaryKey
    override var id: String? = null

    @JsonIgnore
    @Ignore
    override var groupName: String? = null

    @JsonIgnore
    @Ignore
    override var groupPic: String? = null
        get() = field?.normalized()

    var lastMessage: ChatMessage? = null

    var users: RealmList<ChatUser>

    override val size: Int
        get() = users.size

    init {
        // Starting users as an empty list lets size return 0 instead of failing before any members
        // are added.
        users = RealmList()
    }

    @JsonIgnore
    override var otherUserId: String? = null

    companion object {
        const val FIELD_ID = "id"
        const val FIELD_LAST_MESSAGE = "lastMessage"
        /**
         * Dotted paths let a query filter or sort groups by a property of the linked lastMessage.
         */
        const val FIELD_LAST_MESSAGE_READ = "$FIELD_LAST_MESSAGE.readAt"
        const val FIELD_LAST_MESSAGE_AT = "$FIELD_LAST_MESSAGE.createdAt"
        const val FIELD_LAST_MESSAGE_AUTHOR_ID = "$FIELD_LAST_MESSAGE.user.id"
        const val FIELD_USERS = "users"
    }

}
