/*
 * Upgrades the on-device Realm schema from any older version. Each `if (oldVersion < N)` block
 * brings the data up to version N. The blocks do not exclude each other, so a database at version
 * 4 runs every block in order, and later blocks rely on fields that earlier ones rename or add.
 * The safe calls skip a class that is missing from the schema, except in the version 11 step.
 */
package com.braverix.braverix.v2.logic.manager

import com.braverix.braverix.v2.model.api.ChatMessage
import com.braverix.braverix.v2.util.parseDate
import io.realm.DynamicRealm
import io.realm.FieldAttribute
import io.realm.RealmMigration
import java.util.Date

object IdmRealmMigration : RealmMigration {
    override fun migrate(realm: DynamicRealm, oldVersion: Long, newVersion: Long) {
        if (oldVersion < 5) {
            val chatGroup = realm.schema.get("ChatGroup")

            chatGroup?.renameField("_id", "id")
            chatGroup?.renameField("last_message", "lastMessage")
            chatGroup?.removeField("last_message_at")


            val chatMessage = realm.schema.get("ChatMessage")

            chatMessage?.renameField("_id", "id")
            // The new indexed date field is filled from the old string field below before that
            // string field is removed, so reversing these steps would lose every timestamp.
            chatMessage?.addField("createdAt", Date::class.java, FieldAttribute.INDEXED)


            realm.where("ChatMessage").findAll().forEach {
                val createdAt: String? = it.getString("_created_at")
                // A message with no old timestamp keeps a null createdAt.
                if (createdAt != null) {
                    it.setDate("createdAt", createdAt.parseDate())
                }
            }

            chatMessage?.removeField("_created_at")



            val chatUser = realm.schema.get("ChatUser")

            chatUser?.renameField("_id", "id")
            chatUser?.renameField("screen_name", "screenName")
            chatUser?.renameField("profile_pic", "profilePic")
            chatUser?.renameField("is_profile_pic_animated", "isProfilePicAnimated")
            chatUser?.renameField("is_verified", "isVerified")
        }

        if (oldVersion < 6) {
            val chatMessage = realm.schema.get("ChatMessage")

            chatMessage?.renameField("group", "groupId")
        }

        if (oldVersion < 7) {
            val chatMessage = realm.schema.get("ChatMessage")

            chatMessage?.removeField("isRead")
        }

        if (oldVersion < 8) {
            val chatMessage = realm.schema.get("ChatMessage")

            // Kotlin's Boolean::class.java is the primitive boolean type, so existing rows read as
            // false.
            chatMessage?.addField("isMy", Boolean::class.java)
        }

        if (oldVersion < 9) {
            val chatGroup = realm.schema.get("ChatGroup")

            chatGroup?.addField("otherUserId", String::class.java)
        }

        if (oldVersion < 10) {
            val chatMessage = realm.schema.get("ChatMessage")

            chatMessage?.addField("mode", Int::class.java)

            realm.where("ChatMessage").findAll().forEach {
                // This step reads isTranslationExpanded, which no step here adds, so rows from
                // before version 10 must already have it. An expanded translation maps to
                // MODE_TRANSLATE and anything else to MODE_NONE.
                if (it.getBoolean("isTranslationExpanded")) {
                    it.setInt("mode", ChatMessage.MODE_TRANSLATE)
                } else {
                    it.setInt("mode", ChatMessage.MODE_NONE)
                }

            }
        }

        if (oldVersion < 11) {
            // Unlike the other steps, this one throws, because the new correction class needs
            // ChatUser as its author type.
            val chatUserSchema = realm.schema.get("ChatUser")
                    ?: throw IllegalStateException("Can't find user schema!!")

            // messageId is the primary key, so each message has at most one correction, which
            // ChatMessage then links to through its correction field.
            val correctionSchema = realm.schema.create("ChatMessageCorrection")
                    .addField("content", String::class.java)
                    .addField("messageId", String::class.java)
                    .addPrimaryKey("messageId")
                    .addRealmObjectField("author", chatUserSchema)
            realm.schema
                    .get("ChatMessage")
                    ?.addRealmObjectField("correction", correctionSchema)
        }
    }
}
