/*
 * Registers a new user through AuthManager; on success it logs a registration analytics event and
 * asks for the main activity, and errors go to defaultErrorHandler.
 */
package com.braverix.braverix.v2.viewController.onboarding

import com.braverix.braverix.v2.base.BaseViewModel
import com.braverix.braverix.v2.logic.manager.AnalyticsEvents
import com.braverix.braverix.v2.logic.manager.AnalyticsManager
import com.braverix.braverix.v2.logic.manager.AuthManager
import com.braverix.braverix.v2.model.Navigation

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.rxkotlin.plusAssign

class SignUpViewModel(private val authManager: AuthManager, private val analyticsManager: AnalyticsManager) : BaseViewModel() {

    fun signUp(name: String,email: String, password: String) {
        // Adding the subscription to disposables keeps it with the view model's other
        // subscriptions, and observeOn runs both callbacks on the main thread.
        disposables += authManager.signUp(name, email, password)
            .showingHud(false)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                analyticsManager.trackEvent(AnalyticsEvents.registerEvent(false))
                startActivityRequests.value = Navigation.mainActivity
            }, defaultErrorHandler)
    }

}
