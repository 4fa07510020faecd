/*
 * Realm-stored chat participant read from JSON with "_id" as the key. It can also be built from a
 * full User or from a push notification's user info. Equality and hashing use only the id, so two
 * copies with different profile data are equal. The display name falls back from screenName to
 * name and then to a localized string resource.
 */
package com.braverix.braverix.v2.model.api

import com.fasterxml.jackson.annotation.JsonProperty
import com.braverix.braverix.v2.R
import com.braverix.braverix.v2.logic.manager.push.RemoteNotificationWithUserInfo
import com.braverix.braverix.v2.util.appResources
import io.realm.RealmObject
import io.realm.annotations.PrimaryKey

@Suppress("unused")
open class ChatUser : RealmObject() {
    @JsonProperty("_id")
    @PrimaryKey
    var id: String? = null

    var screenName: String? = null

    var name: String? = null

    var profilePic: String? = null

    var isProfilePicAnimated: Boolean = false

    var isVerified: Int = -1

    var city: String? = null

    var country: String? = null

    companion object {
        const val FIELD_ID = "id"

        fun fromUser(user: User): ChatUser {
            return ChatUser().apply {
                id = user.id
                name = user.name
                screenName = user.screenName
                profilePic = user.profilePic
                isProfilePicAnimated = user.isProfilePicAnimated
                isVerified = user.verificationStatus
                city = user.city
                country = user.country
            }
        }

        /**
         * Only the id, names and photo are copied, so the animation flag stays false, isVerified
         * stays -1, and city and country stay null.
         */
        fun fromNotification(notification: RemoteNotificationWithUserInfo): ChatUser {
            return ChatUser().apply {
                id = notification.userId
                name = notification.userName
                screenName = notification.userScreenName
                profilePic = notification.userProfilePhoto
            }
        }
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as ChatUser

        return id == other.id
    }

    fun getDisplayName(): String {
        // For example, a null screenName with name "Ann" returns "Ann".
        return screenName ?: name ?: appResources.getString(R.string.user)
    }

    override fun hashCode(): Int {
        // A null id hashes to 0, which matches equals, where two users with null ids are equal.
        return id?.hashCode() ?: 0
    }

}
