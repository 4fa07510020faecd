/*
 * Realm write transaction that marks each message in one group as read and stamps the group's last
 * message as read now.
 */
package com.braverix.braverix.v2.logic.manager

import com.braverix.braverix.v2.model.api.ChatGroup
import com.braverix.braverix.v2.model.api.ChatMessage
import io.realm.Realm
import java.util.Date

internal class MarkGroupAsReadTransaction(private val groupId: String) : Realm.Transaction {

    override fun execute(realm: Realm) {
        // Messages that are already read keep their earlier readAt; only null ones get the current
        // time.
        realm.where(ChatMessage::class.java)
            .equalTo("groupId", groupId)
            .findAll()
            .forEach { message ->
                message.readAt = message.readAt ?: Date()
            }

        // The group's last message gets a new readAt whenever the key name, the group and the
        // message all exist; otherwise this step is skipped.
        val pk = ChatGroup::class.getPrimaryKeyName()
        val group = pk?.let { realm.where(ChatGroup::class.java).equalTo(it, groupId).findFirst() }
        group?.lastMessage?.readAt = Date()
    }
}
