/*
 * Deletes a chat group and all of its messages from the default Realm, and is built to be run as a
 * Callable. When the thread already has a write transaction open, the deletes run inside it.
 * Otherwise they run in a transaction of their own. Messages are matched by their groupId field
 * and the group by its primary key.
 */
package com.braverix.braverix.v2.logic.manager

import com.braverix.braverix.v2.model.api.ChatGroup
import com.braverix.braverix.v2.model.api.ChatMessage
import java.util.concurrent.Callable

internal class DeleteGroupCallable(private val groupId: String) : Callable<Unit> {

    @Throws(Exception::class)
    override fun call() = deleteGroup()

    private fun deleteGroup() {
        // Checks for an open write transaction first, because Realm does not allow a second
        // transaction to begin inside one.
        if (getDefaultRealm().use { it.isInTransaction }) {
            getDefaultRealm().use { it.apply {
                where(ChatMessage::class.java)
                    .equalTo("groupId", groupId)
                    .findAll()
                    .deleteAllFromRealm()
                // With no primary key name the group record stays, though its messages are already
                // gone; findFirst returning null also skips the delete.
                val pk = ChatGroup::class.getPrimaryKeyName()
                pk?.let { where(ChatGroup::class.java).equalTo(it, groupId).findFirst()?.deleteFromRealm() }
            } }
        } else {
            // executeTransaction commits when the block succeeds and cancels when it throws, so
            // messages and group are removed together or not at all.
            getDefaultRealm().use { realm ->
                realm.executeTransaction {
                    it.where(ChatMessage::class.java)
                        .equalTo("groupId", groupId)
                        .findAll()
                        .deleteAllFromRealm()
                    val pk = ChatGroup::class.getPrimaryKeyName()
                    pk?.let { pk -> it.where(ChatGroup::class.java).equalTo(pk, groupId).findFirst()?.deleteFromRealm() }
                }
            }
        }
    }
}
