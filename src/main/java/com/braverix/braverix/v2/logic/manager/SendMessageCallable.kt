/*
 * A Callable that saves one message to Realm as its group's newest message and marks the group
 * read. The message's ownership is set from the current session user, and the message is copied
 * into Realm. Its managed copy then becomes the group's lastMessage. Like the pair mapper, it
 * either writes inside an already open transaction or opens one with executeTransaction.
 */
package com.braverix.braverix.v2.logic.manager

import com.braverix.braverix.v2.model.api.ChatGroup
import com.braverix.braverix.v2.model.api.ChatMessage
import java.util.concurrent.Callable
import kotlin.io.use

class SendMessageCallable(
    private val manager: ChatsManager,
    private val groupId: String,
    private val message: ChatMessage
) : Callable<Unit> {

    override fun call() {
        runTransaction()
    }

    private fun runTransaction() {
        if (realmInstance.use { it.isInTransaction }) {
            val realm = realmInstance

            val currentUserId = manager.sessionManager.currentUser?.id
            message.updateOwnership(currentUserId)

            // lastMessage must reference the managed copy returned here, not the unmanaged input
            // message.
            val managedMessage = realm.copyToRealmOrUpdate(message)

            realm.where(ChatGroup::class.java).primaryKey(groupId)?.apply {
                lastMessage = managedMessage
            }

            manager.markGroupAsRead(groupId)
            realm.close()
        } else {
            realmInstance.use { realm ->
                realm.executeTransaction { r ->
                    val currentUserId = manager.sessionManager.currentUser?.id
                    message.updateOwnership(currentUserId)

                    val managedMessage = r.copyToRealmOrUpdate(message)

                    r.where(ChatGroup::class.java).primaryKey(groupId)?.apply {
                        lastMessage = managedMessage
                    }

                    manager.markGroupAsRead(groupId)
                }
            }
        }
    }
}
