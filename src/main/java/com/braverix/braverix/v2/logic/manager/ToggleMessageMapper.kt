/*
 * Flips the captured message between translate and no mode, ignoring the emitted item; any other
 * mode, such as correct, becomes translate.
 */
package com.braverix.braverix.v2.logic.manager

import com.braverix.braverix.v2.model.api.ChatMessage
import io.reactivex.functions.Function

internal class ToggleMessageMapper(
	private val message: ChatMessage
) : Function<ChatMessage, ChatMessage> {

	override fun apply(ignored: ChatMessage): ChatMessage {
		message.mode = if (message.mode == ChatMessage.MODE_TRANSLATE) {
			ChatMessage.MODE_NONE
		} else {
			ChatMessage.MODE_TRANSLATE
		}

		return message
	}
}
