/*
 * Feeds the base people search with pages of users found around the current user's last known
 * location.
 */
package com.braverix.braverix.v2.viewController.people

import com.braverix.braverix.v2.logic.manager.AnalyticsManager
import com.braverix.braverix.v2.logic.manager.ChatsManager
import com.braverix.braverix.v2.logic.manager.SessionManager
import com.braverix.braverix.v2.logic.manager.UsersManager
import com.braverix.braverix.v2.model.api.PagedList
import com.braverix.braverix.v2.model.api.User
import com.braverix.braverix.v2.viewController.people.peoplesearch.BasePeopleSearchViewModel
import io.reactivex.Single

class PeopleNearbyViewModel(
        private val usersManager: UsersManager,
        private val sessionManager: SessionManager,
        chatsManager: ChatsManager,
        analyticsManager: AnalyticsManager
) : BasePeopleSearchViewModel(analyticsManager, chatsManager) {

    /**
     * The first page is requested during construction, before any view observes the model.
     */
    init {
        loadNextPage()
    }

    /**
     * When there is no current user or no stored location, returns an already-completed empty page
     * built from emptyList(), 0 and false instead of an error.
     */
    override fun loadUsersPage(page: Int): Single<PagedList<User>> {
        sessionManager.currentUser?.lastKnownLocation?.let {
            return usersManager.findUsersInLocation(it, page)
        } ?: return Single.just(PagedList(emptyList(), 0, false))
    }
}
