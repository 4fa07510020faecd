package com.braverix.braverix.v2.logic.manager

import com.braverix.braverix.v2.model.api.User
import io.reactivex.functions.Consumer

/**
 * Updates the logged in user cache in the [sessionManager][SessionManager]
 */
internal class ReloadUserProfileConsumer(
	private val manager: CurrentUserManager
) : Consumer<User> {

	/**
	 * Replaces the cached user wholesale with the reloaded profile.
	 */
	override fun accept(user: User) {
		manager.sessionManager.setCurrentUser(user)
	}

}
