/*
 * Holds tab-screen state derived from the logged-in user: which special action the UI should take,
 * and whether platform access is blocked. Construction needs a current user in sessionManager; the
 * action is computed from that user and then recomputed for every user emitted by userSubject on
 * the main thread. Location fetch-and-save runs as its own Rx chain, and every subscription is
 * kept in disposables.
 */
package com.braverix.braverix.v2.viewController.main

import android.arch.lifecycle.MutableLiveData
import com.braverix.braverix.v2.base.BaseViewModel
import com.braverix.braverix.v2.logic.manager.CurrentUserManager
import com.braverix.braverix.v2.logic.manager.FeedbackManager
import com.braverix.braverix.v2.logic.manager.SessionManager
import com.braverix.braverix.v2.model.api.User
import com.braverix.braverix.v2.util.LocationHelper
import com.braverix.braverix.v2.util.distinctUntilChanged
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.rxkotlin.plusAssign
import timber.log.Timber
import java.util.concurrent.TimeUnit

class TabsViewModel(
        private val currentUserManager: CurrentUserManager,
        private val sessionManager: SessionManager,
        feedbackManager: FeedbackManager
) : BaseViewModel() {
    /**
     * Written only by updateSpecialAction; outside observers read it through the distinct-filtered
     * specialAction.
     */
    private val mutableSpecialAction = MutableLiveData<SpecialAction>()

    enum class SpecialAction {
        showEditProfile,
        showLanguages,
        showWorldwide
    }

    /** Posts true here if the user's platform is blocked. */
    val platformAccessBlocked = MutableLiveData<Boolean>()
    /**
     * Platform 0 is never blocked. For any other value the result is blocked unless a current user
     * exists with platformAccessAllowed true; a null user counts as blocked.
     */
    fun updatePlatformAccessState(currentPlatform: Int) {
        platformAccessBlocked.value = if (currentPlatform == 0) {
            false
        } else {
            !(sessionManager.currentUser?.platformAccessAllowed ?: false)
        }
    }

    val specialAction = mutableSpecialAction.distinctUntilChanged()

    init {
        // The user must be logged in at this point
        sessionManager.currentUser?.let {
            updateSpecialAction(it)
        } ?: run { throw IllegalStateException("User not logged in") }

        // Each user from userSubject re-runs updateSpecialAction on the main thread, where
        // LiveData.value may be set; errors are only logged.
        sessionManager.userSubject.observeOn(AndroidSchedulers.mainThread()).subscribe(
                { user ->
                    updateSpecialAction(user)
                },
                { error ->
                    Timber.e(error)
                }
        ).let { disposables += it }
    }

    /**
     * Retrieves the current location (with a 15 second timeout) and saves it, logging any errors.
     */
    fun handleLocation(locationHelper: LocationHelper) {
        // timeout fails the chain if the next location takes longer than 15 seconds; each location
        // that arrives is saved through saveLocation, and any fetch or save error ends in the
        // logging handler.
        locationHelper.retrieveLocation().toObservable()
                .timeout(15, TimeUnit.SECONDS)
                .doOnNext { Timber.d("Got location: $it") }
                .doOnError { Timber.w("Got error when receiving location: $it") }
                .flatMapCompletable { location -> currentUserManager.saveLocation(location) }
                .subscribe({
                }, { error ->
                    Timber.e(error)
                })
                .let { disposables += it }
    }

    fun updateSpecialAction(currentUser: User) {
        val currentSpecialAction = specialAction.value

        // Checks run in priority order, so incomplete personal info wins over unsaved languages.
        // Example: personalInfoComplete true and languagesSaved false gives showLanguages; with
        // both true and the current value already showWorldwide, nothing is set.
        when {
            !currentUser.personalInfoComplete -> mutableSpecialAction.value = SpecialAction.showEditProfile
            !currentUser.languagesSaved -> mutableSpecialAction.value = SpecialAction.showLanguages
            currentSpecialAction != SpecialAction.showWorldwide -> mutableSpecialAction.value = SpecialAction.showWorldwide
            // once both are complete, set the action only if it differs from the current one
        }
    }

    /**
     * Returns whatever currentUserManager.takeReloadPending() reports; no session check happens
     * here.
     */
    fun takeReloadPending(): Boolean = currentUserManager.takeReloadPending()

    override fun onCleared() {
        super.onCleared()
    }

    companion object {

    }
}
