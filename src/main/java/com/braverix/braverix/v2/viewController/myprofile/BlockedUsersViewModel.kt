/*
 * Loads the blocked-user list once when created and keeps it in a non-null LiveData that starts
 * empty. Unblocking asks the manager, then narrows the current list to the ids the manager reports
 * as still blocked. Results are applied on the main thread, and failures go to
 * defaultErrorHandler.
 */
package com.braverix.braverix.v2.viewController.myprofile

import com.braverix.braverix.v2.base.BaseViewModel
import com.braverix.braverix.v2.logic.manager.AnalyticsEvents
import com.braverix.braverix.v2.logic.manager.AnalyticsManager
import com.braverix.braverix.v2.logic.manager.BlockedUsersManager
import com.braverix.braverix.v2.model.api.User
import com.braverix.braverix.v2.util.NonNullMutableLiveData
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.rxkotlin.plusAssign

class BlockedUsersViewModel(
        private val blockedUsersManager: BlockedUsersManager,
        private val analyticsManager: AnalyticsManager
        ) : BaseViewModel() {

    private val blockedUsersLiveData = NonNullMutableLiveData(emptyList<User>())
    /**
     * Exposes the same instance as blockedUsersLiveData, typed as mutable.
     */
    val blockedUsers: NonNullMutableLiveData<List<User>>
        get() = blockedUsersLiveData

    init {
        blockedUsersManager.retrieveBlockedList()
                .showingHud()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ blockedUsers ->
                    blockedUsersLiveData.value = blockedUsers
                }, { error ->
                    defaultErrorHandler(error)
                })
                .let { disposables += it }    }

    /**
     * Example: with the list [A, B, C], unblocking B, if the manager returns the ids of A and C,
     * makes the list [A, C] in its existing order.
     */
    fun unblockUser(user: User) {
        blockedUsersManager.unblockUser(user)
                .showingHud(false)
                .map { blockedUserIds ->
                    blockedUsersLiveData.value.filter { blockedUserIds.contains(it.id) }
                }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        { updatedBlockedUsers ->
                            analyticsManager.trackEvent(AnalyticsEvents.changeBlockedEvent(blocked = false))
                            blockedUsersLiveData.value = updatedBlockedUsers
                        },
                        { error -> defaultErrorHandler(error) }
                )
                .let { disposables += it }
    }
}
