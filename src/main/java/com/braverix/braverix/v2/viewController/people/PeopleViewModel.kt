/*
 * Holds the state of the people browsing screen: whether its tutorial shows, which city location
 * to open, and whether the undo button is visible. A location, picked directly or fetched as the
 * worldwide one, reaches the screen once through locationEvent. Finishing the tutorial stores that
 * in preferences and hides it.
 */
package com.braverix.braverix.v2.viewController.people

import android.arch.lifecycle.MutableLiveData
import com.braverix.braverix.v2.base.BaseViewModel
import com.braverix.braverix.v2.logic.manager.AnalyticsEvents
import com.braverix.braverix.v2.logic.manager.AnalyticsManager
import com.braverix.braverix.v2.logic.manager.UsersManager
import com.braverix.braverix.v2.model.AppPreferences
import com.braverix.braverix.v2.model.api.CityLocation
import com.braverix.braverix.v2.util.NonNullMutableLiveData
import com.braverix.braverix.v2.util.SingleLiveEvent
import com.braverix.braverix.v2.util.SingleSimpleLiveEvent
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.rxkotlin.addTo
import timber.log.Timber

class PeopleViewModel(
    private val appPreferences: AppPreferences,
    private val usersManager: UsersManager,
    private val analyticsManager: AnalyticsManager
) : BaseViewModel() {
    /**
     * Must stay declared above tutorialVisible, because initializers run in order and a later `=
     * 0` would overwrite the increment made by shouldShowTutorial.
     */
    private var visitCount = 0
    val tutorialVisible = NonNullMutableLiveData(shouldShowTutorial())
    val locationEvent = SingleLiveEvent<CityLocation>()
    /**
     * Starts at false rather than null, so observers always read a definite value.
     */
    val undoButtonVisible = MutableLiveData<Boolean>().apply { value = false }
    val undoEvent = SingleSimpleLiveEvent()

    /**
     * Counts the visit that builds this view model, so the tutorial shows from the first visit
     * while it is not marked completed in preferences.
     */
    private fun shouldShowTutorial() = (!appPreferences.completedPeopleBrowseTutorial) && ++visitCount > 0

    fun selectLocation(location: CityLocation) {
        analyticsManager.trackEvent(AnalyticsEvents.openLocationEvent(location))
        locationEvent.value = location
    }

    fun loadWorldwideLocation() {
        // The result is set on the main thread because LiveData's value setter requires it; a
        // failure is only logged and fires no location event.
        usersManager.findWorldwideLocation().showingHud()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                {
                    locationEvent.value = it
                }, { Timber.e(it) }
            ).addTo(disposables)
    }

    fun completeTutorial() {
        // Saved first so any PeopleViewModel built later starts with the tutorial hidden; the
        // screen already open is then hidden too.
        appPreferences.completedPeopleBrowseTutorial = true
        tutorialVisible.value = false
    }
}
