/*
 * Paging and swipe counting shared by the people search screens. Subclasses supply loadUsersPage.
 * loadNextPage fetches the page at pageNumber, appends it to users and publishes only the new page
 * to usersLiveData. Card callbacks count swipes and request the next page when at most five cards
 * remain. Once the server reports no more pages, the whole list is republished at three cards left
 * so the cards repeat. resetCards steps the count back for undo.
 */
package com.braverix.braverix.v2.viewController.people.peoplesearch

import android.arch.lifecycle.MutableLiveData
import com.braverix.braverix.v2.base.BaseViewModel
import com.braverix.braverix.v2.logic.manager.AnalyticsEvents
import com.braverix.braverix.v2.logic.manager.AnalyticsManager
import com.braverix.braverix.v2.logic.manager.ChatsManager
import com.braverix.braverix.v2.model.Navigation
import com.braverix.braverix.v2.model.api.PagedList
import com.braverix.braverix.v2.model.api.User
import com.braverix.braverix.v2.util.NonNullMutableLiveData
import com.braverix.braverix.v2.util.SingleSimpleLiveEvent
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.rxkotlin.plusAssign

abstract class BasePeopleSearchViewModel(private val analyticsManager: AnalyticsManager,
                                         private val chatsManager: ChatsManager) : BaseViewModel(),
        SwipeCardDelegate {
    companion object {
        private const val nextPageLoadThreshold = 5

        private const val prefetchPageLoadThreshold = 3
    }

    /**
     * Cards swiped in the current round through users; it returns to 0 when it reaches users.size.
     */
    private var swipedCount = 0

    protected var pageNumber = 0

    /**
     * Ensures the full list is republished only once per round when no pages remain.
     */
    private var prefetchPending = false

    val usersLiveData = MutableLiveData<List<User>>()

    val cardResetEvent = SingleSimpleLiveEvent()

    protected var users = listOf<User>()

    private var hasMore = true

    val loading = NonNullMutableLiveData(false)

    /**
     * Example: with 20 users and hasMore, the 15th swipe leaves 5 and loads a page. Later swipes
     * call loadNextPage again, but the loading flag stops duplicate requests. With hasMore false,
     * the 17th swipe leaves 3 and republishes all 20 cards. The 20th swipe resets the round.
     */
    override fun onSwipeCleared() {
        analyticsManager.trackEvent(AnalyticsEvents.swipeCardEvent())

        swipedCount++

        val leftCardsCount = users.size - swipedCount

        if (leftCardsCount <= nextPageLoadThreshold && hasMore) {
            loadNextPage()
        }

        if (leftCardsCount <= prefetchPageLoadThreshold && !hasMore && !prefetchPending) {
            usersLiveData.value = users
            prefetchPending = true
        }

        if (swipedCount == users.size) {
            swipedCount = 0
            prefetchPending = false
        }
    }

    override fun onCardSwiped(user: User) {
        chatsManager.saveUser(user)
        analyticsManager.trackEvent(AnalyticsEvents.startChatEvent(true))
        startActivity(Navigation.chatWithUser(user.id))
    }

    protected abstract fun loadUsersPage(page: Int): Single<PagedList<User>>

    protected fun loadNextPage() {
        when {
            // Overlapping requests are skipped. The flag is cleared by doAfterTerminate on both
            // success and error, through postValue, so it is cleared on a later main-thread pass.
            loading.value -> return
            else -> {
                loading.value = true

                disposables += loadUsersPage(pageNumber)
                        .observeOn(AndroidSchedulers.mainThread())
                        .showingHud()
                        .doAfterTerminate { loading.postValue(false) }
                        .subscribe({
                            usersLiveData.value = it.list
                            users += it.list

                            // pageNumber advances only on success, so a failed page is requested
                            // again on the next trigger.
                            pageNumber++
                            hasMore = it.hasMore
                        }, errorHandler())
            }
        }
    }

    fun resetCards() {
        // The undone card counts as not swiped again; right after counting restarted it is the
        // last card of the previous round, so the count goes back to one less than the loaded count.
        swipedCount = if (swipedCount <= 0) users.size - 1 else swipedCount - 1
        // The fragment reacts to this by undoing the last swipe in the card widget.
        cardResetEvent.postValue(Unit)
    }
}
