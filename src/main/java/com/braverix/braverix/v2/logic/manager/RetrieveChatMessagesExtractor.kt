/*
 * Unwraps a list response into its records, letting an RxJava map step turn an ApiListResponse of
 * chat messages into a plain list.
 */
package com.braverix.braverix.v2.logic.manager

import com.braverix.braverix.v2.model.api.ApiListResponse
import com.braverix.braverix.v2.model.api.ChatMessage
import io.reactivex.functions.Function

object RetrieveChatMessagesExtractor : Function<ApiListResponse<ChatMessage>, List<ChatMessage>> {
    override fun apply(response: ApiListResponse<ChatMessage>): List<ChatMessage> {
        return response.data.records
    }
}
