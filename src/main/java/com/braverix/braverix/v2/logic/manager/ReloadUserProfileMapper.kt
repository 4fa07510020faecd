/*
 * Serves as an RxJava mapping function that unwraps an API response to its User payload.
 */
package com.braverix.braverix.v2.logic.manager

import com.braverix.braverix.v2.model.api.ApiResponse
import com.braverix.braverix.v2.model.api.User
import io.reactivex.functions.Function

/**
 * Extracts the [User] from the [ApiResponse]
 */
internal object ReloadUserProfileMapper : Function<ApiResponse<User>, User> {

	override fun apply(response: ApiResponse<User>): User {
		return response.data
	}

}
