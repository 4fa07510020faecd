/*
 * Replaces a group's stored messages with the network copy while keeping local per-message state.
 * apply takes a pair of network and local messages and deletes every stored message of the group
 * with its correction. It then sets ownership, correction link, translation and mode on each
 * network message and inserts them. Finally it points the group's lastMessage at the stored last
 * message and marks the group read. Both branches do the same work, either inside an open
 * transaction or inside a new one.
 */
package com.braverix.braverix.v2.logic.manager

import com.braverix.braverix.v2.model.api.ChatGroup
import com.braverix.braverix.v2.model.api.ChatMessage
import io.reactivex.Observable
import io.reactivex.functions.Function
import kotlin.io.use

class RetrieveChatMessagesPairMapper(
    private val manager: ChatsManager,
    private val groupId: String
) : Function<Pair<List<ChatMessage>, List<ChatMessage>>, Observable<List<ChatMessage>>> {

    override fun apply(pair: Pair<List<ChatMessage>, List<ChatMessage>>): Observable<List<ChatMessage>> {
        val (fromNet, local) = pair

        return Observable.fromCallable {
            var result: List<ChatMessage> = emptyList()

            // When a transaction is already open, the writes go straight onto realmInstance
            // without starting another transaction.
            if (realmInstance.use { it.isInTransaction }) {
                val realm = realmInstance

                realm.where(ChatMessage::class.java)
                    .equalTo("groupId", groupId)
                    .findAll()
                    .onEach {
                        // Corrections are deleted explicitly because deleteAllFromRealm removes
                        // only the messages and not the objects they link to.
                        it.correction?.deleteFromRealm()
                    }.deleteAllFromRealm()

                val currentUserId = manager.sessionManager.currentUser?.id

                result = fromNet.onEach { message ->
                    message.updateOwnership(currentUserId)
                    // Points the correction back at its parent message's id.
                    message.correction?.messageId = message.id

                    // A local copy with the same id keeps its translation; the lookup is linear
                    // per message.
                    val localMessage = local.firstOrNull { it.id == message.id }

                    if (localMessage != null) {
                        message.translatedMessage = localMessage.translatedMessage
                        // A stored mode other than MODE_NONE is kept. If the stored mode is
                        // MODE_NONE, it falls through to computeMessageMode.
                        message.mode = localMessage.mode.takeIf { it != ChatMessage.MODE_NONE } ?: manager.computeMessageMode(message)
                    } else {
                        message.mode = manager.computeMessageMode(message)
                    }
                }

                realm.insertOrUpdate(result)

                // This runs only if the group exists and fromNet is non-empty. lastMessage is then
                // set to the managed copy just inserted, found by the last network id. An empty
                // fromNet leaves lastMessage unchanged.
                realm.where(ChatGroup::class.java).primaryKey(groupId)?.let { chatGroup ->
                    fromNet.lastOrNull()?.id?.let { lastMessageId ->
                        chatGroup.lastMessage = realm.where(ChatMessage::class.java).primaryKey(lastMessageId)
                    }
                }

                manager.markGroupAsRead(groupId)
                realm.close()
            } else {
                // With no open transaction, the same steps run in executeTransaction, which
                // commits at the end or cancels if a step throws; use then closes the instance.
                realmInstance.use { realm ->
                    realm.executeTransaction { r ->
                        r.where(ChatMessage::class.java)
                            .equalTo("groupId", groupId)
                            .findAll()
                            .onEach {
                                it.correction?.deleteFromRealm()
                            }.deleteAllFromRealm()

                        val currentUserId = manager.sessionManager.currentUser?.id

                        result = fromNet.onEach { message ->
                            message.updateOwnership(currentUserId)
                            message.correction?.messageId = message.id

                            val localMessage = local.firstOrNull { it.id == message.id }

                            if (localMessage != null) {
                                message.translatedMessage = localMessage.translatedMessage
                                message.mode = localMessage.mode.takeIf { it != ChatMessage.MODE_NONE } ?: manager.computeMessageMode(message)
                            } else {
                                message.mode = manager.computeMessageMode(message)
                            }
                        }

                        r.insertOrUpdate(result)

                        r.where(ChatGroup::class.java).primaryKey(groupId)?.let { chatGroup ->
                            fromNet.lastOrNull()?.id?.let { lastMessageId ->
                                chatGroup.lastMessage = r.where(ChatMessage::class.java).primaryKey(lastMessageId)
                            }
                        }

                        manager.markGroupAsRead(groupId)
                    }
                }
            }

            // This is fromNet itself with its fields changed, since onEach returns its receiver.
            result
        }
    }
}
