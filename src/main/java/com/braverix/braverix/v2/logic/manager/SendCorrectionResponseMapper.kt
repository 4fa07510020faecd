/*
 * An RxJava map function that takes the ChatMessage out of an ApiResponse and discards the rest of
 * the envelope.
 */
package com.braverix.braverix.v2.logic.manager

import com.braverix.braverix.v2.model.api.ApiResponse
import com.braverix.braverix.v2.model.api.ChatMessage
import io.reactivex.functions.Function

object SendCorrectionResponseMapper :
    Function<ApiResponse<ChatMessage>, ChatMessage> {
    override fun apply(response: ApiResponse<ChatMessage>): ChatMessage {
        return response.data
    }

}
