/*
 * Receives swipe-card callbacks, one per swiped user and one when swiping is cleared.
 */
package com.braverix.braverix.v2.viewController.people.peoplesearch

import com.braverix.braverix.v2.model.api.User

interface SwipeCardDelegate {
    fun onSwipeCleared()
    fun onCardSwiped(user: User)
}
