/*
 * Removes a group the user left from the default Realm, together with every message whose groupId
 * matches. The work runs as a Callable. If a write transaction is already open on this thread, the
 * deletes join it. If not, they open one through executeTransaction.
 */
package com.braverix.braverix.v2.logic.manager

import com.braverix.braverix.v2.model.api.ChatGroup
import com.braverix.braverix.v2.model.api.ChatMessage
import java.util.concurrent.Callable

internal class LeaveGroupCallable(private val groupId: String) : Callable<Unit> {
    @Throws(Exception::class)
    override fun call() = leaveGroup()

    private fun leaveGroup() {
        // A second transaction cannot begin while one is open, so the branch depends on this
        // check.
        if (getDefaultRealm().use { it.isInTransaction }) {
            getDefaultRealm().use { it.apply {
                where(ChatMessage::class.java)
                    .equalTo("groupId", groupId)
                    .findAll()
                    .deleteAllFromRealm()
                // The group is found by its primary key; if there is no key name or no matching
                // group, only the messages are deleted.
                val pk = ChatGroup::class.getPrimaryKeyName()
                pk?.let { where(ChatGroup::class.java).equalTo(it, groupId).findFirst()?.deleteFromRealm() }
            } }
        } else {
            // The transaction commits on success and cancels if the block throws, so a failure
            // here leaves both messages and group in place.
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
