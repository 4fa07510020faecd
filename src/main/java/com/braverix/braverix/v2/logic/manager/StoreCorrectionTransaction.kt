/*
 * Runs inside a Realm transaction to attach a correction from a notification to a stored chat
 * message and switch that message into correction mode. Nothing is written when the message is not
 * found.
 */
package com.braverix.braverix.v2.logic.manager

import com.braverix.braverix.v2.model.api.ChatMessage
import com.braverix.braverix.v2.model.api.ChatMessageCorrection
import com.braverix.braverix.v2.model.api.ChatUser
import com.braverix.braverix.v2.model.notification.ChatMessageCorrectionNotification
import io.realm.Realm

class StoreCorrectionTransaction(
	private val notification: ChatMessageCorrectionNotification
) : Realm.Transaction {

	override fun execute(realm: Realm) {

		val userId = notification.userId
		val idFieldName = ChatUser::class.getPrimaryKeyName()
		// Falls back to a user built from the notification when no primary key name is known or no
		// stored user matches.
		val user = if (idFieldName == null) {
			null
		} else {
			realm.where(ChatUser::class.java).equalTo(idFieldName, userId).findFirst()
		}
			?: ChatUser.fromNotification(notification)

		val messageId = notification.messageId
		val messageIdFieldName = ChatMessage::class.getPrimaryKeyName()
		val message = if (messageIdFieldName == null) {
			null
		} else {
			realm.where(ChatMessage::class.java).equalTo(messageIdFieldName, messageId).findFirst()
		}
		message?.let {
			// Add the correction object to the chat message
			it.correction?.deleteFromRealm()
			// Any earlier correction is deleted first, and the new one reuses the message id as
			// its primary key.
			val correction = realm.createObject(ChatMessageCorrection::class.java, notification.messageId)
			correction.author = user
			correction.content = notification.correction.content
			it.correction = correction

			it.mode = ChatMessage.MODE_CORRECT
		}
	}

}
