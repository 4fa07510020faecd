package com.braverix.braverix.v2.viewController.people.peoplesearch

import com.braverix.braverix.v2.logic.manager.AnalyticsManager
import com.braverix.braverix.v2.logic.manager.ChatsManager
import com.braverix.braverix.v2.logic.manager.UsersManager
import com.braverix.braverix.v2.model.api.PagedList
import com.braverix.braverix.v2.model.api.User
import io.reactivex.Single

class PeopleInLocationViewModel(private val usersManager: UsersManager,
                                chatsManager: ChatsManager,
                                analyticsManager: AnalyticsManager) :
    BasePeopleSearchViewModel(analyticsManager, chatsManager)
{
    private var locationId: String? = null

    /**
     * Pages are only requested for a known location; without one the Single fails with
     * IllegalStateException instead of querying.
     */
    override fun loadUsersPage(page: Int): Single<PagedList<User>> =
        locationId?.let { usersManager.findUsersInLocation(it, page) } ?: Single.error(IllegalStateException("Location ID not set"))

    /**
     * Setting a non-null id starts loading the first page unless one is loaded already (a
     * recreated view sets it again); passing null only clears the id and loads nothing.
     */
    fun setLocationId(locationId: String?) {

        this.locationId = locationId

        if (locationId != null && pageNumber == 0) {
            loadNextPage()
        }
    }
}
