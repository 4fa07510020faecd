/*
 * Reactive mapper that pulls the created chat group out of a single-item API response, so the
 * chain emits just the group.
 */
package com.braverix.braverix.v2.logic.manager

import com.braverix.braverix.v2.model.api.ApiResponse
import com.braverix.braverix.v2.model.api.ChatGroup
import io.reactivex.functions.Function

object CreateChatGroupMapper : Function<ApiResponse<ChatGroup>, ChatGroup> {

    override fun apply(response: ApiResponse<ChatGroup>): ChatGroup =
        response.data
}
