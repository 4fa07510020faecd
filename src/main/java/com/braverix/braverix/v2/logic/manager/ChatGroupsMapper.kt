/*
 * Reactive mapper that unwraps a list response from the API into its records, so a chain can work
 * with plain chat groups.
 */
package com.braverix.braverix.v2.logic.manager

import com.braverix.braverix.v2.model.api.ApiListResponse
import com.braverix.braverix.v2.model.api.ChatGroup
import io.reactivex.functions.Function

object ChatGroupsMapper : Function<ApiListResponse<ChatGroup>, List<ChatGroup>> {

    override fun apply(response: ApiListResponse<ChatGroup>): List<ChatGroup> =
        response.data.records
}
