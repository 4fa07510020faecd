/*
 * An RxJava flatMap step that passes the message list through unchanged after marking the group
 * read. fromCallable defers markGroupAsRead until subscription, and repeats it on each
 * subscription.
 */
package com.braverix.braverix.v2.logic.manager

import com.braverix.braverix.v2.model.api.ChatMessage
import io.reactivex.Observable
import io.reactivex.functions.Function

class RetrieveChatMessagesFlatMapper(
    private val manager: ChatsManager,
    private val groupId: String
) : Function<List<ChatMessage>, Observable<List<ChatMessage>>> {

    override fun apply(messages: List<ChatMessage>): Observable<List<ChatMessage>> {
        return Observable.fromCallable {
            manager.markGroupAsRead(groupId)
            messages
        }
    }
}
