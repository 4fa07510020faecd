package com.braverix.braverix.v2.logic.manager

import com.braverix.braverix.v2.model.api.ChatMessage
import io.reactivex.Completable
import io.reactivex.Single
import io.reactivex.functions.Function

// runs the send action for the message, then returns the first list of stored messages of the group
internal class SendMessageMapper(
	private val chatsManager: ChatsManager,
	private val groupId: String
) : Function<ChatMessage, Single<List<ChatMessage>>> {

	override fun apply(message: ChatMessage): Single<List<ChatMessage>> {
		// The stored list is read only after the send action completes, so it includes the new
		// message; firstOrError takes one emission and errors if none arrives.
		return Completable.fromCallable(SendMessageCallable(chatsManager, groupId, message))
			.andThen(chatsManager.loadStoredMessages(groupId).firstOrError())
	}

}
