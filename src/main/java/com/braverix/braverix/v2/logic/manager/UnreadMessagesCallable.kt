/*
 * Loads one user's unread messages in a group, oldest first, as detached copies. A message counts
 * as unread while readAt is null, and the user is matched through the id of the user relation.
 */
package com.braverix.braverix.v2.logic.manager

import com.braverix.braverix.v2.model.api.ChatMessage
import io.realm.Realm
import io.realm.Sort
import java.util.concurrent.Callable

internal class UnreadMessagesCallable(private val groupId: String, private val userId: String): Callable<List<ChatMessage>> {

    override fun call(): List<ChatMessage> {
        // use closes the Realm when the block ends, including on the return below.
        Realm.getDefaultInstance().use {
            val unreadMessages = it
                .where(ChatMessage::class.java)
                .equalTo("groupId", groupId).and()
                .isNull("readAt").and()
                .equalTo("user.id", userId)
                .findAll()
                .sort("createdAt", Sort.ASCENDING)
            // copyFromRealm detaches the results, so the list stays usable after the Realm is
            // closed.
            return it.copyFromRealm(unreadMessages)

        }
    }
}
