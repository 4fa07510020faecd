/*
 * Backs the sign-in screen with two AuthManager calls. Each is wrapped with showingHud(false),
 * observed on the main thread and held in disposables. A successful login asks for the main
 * activity through startActivityRequests. A successful password reset fires passwordResetEvent,
 * which the screen reads through getPasswordResetEvent.
 */
package com.braverix.braverix.v2.viewController.onboarding

import com.braverix.braverix.v2.base.BaseViewModel
import com.braverix.braverix.v2.logic.manager.AnalyticsEvents
import com.braverix.braverix.v2.logic.manager.AnalyticsManager
import com.braverix.braverix.v2.logic.manager.AuthManager
import com.braverix.braverix.v2.model.Navigation
import com.braverix.braverix.v2.util.SingleSimpleLiveEvent
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.rxkotlin.plusAssign

class SignInViewModel(private val authManager: AuthManager,
                      private val analyticsManager: AnalyticsManager) : BaseViewModel() {

    fun forgotPassword(email: String) {
        disposables += authManager
                .forgotPassword(email)
                .showingHud(false)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    // Only success emits and is tracked; failures go to defaultErrorHandler and
                    // record no analytics event.
                    passwordResetEvent.emit()
                    analyticsManager.trackEvent(AnalyticsEvents.forgotPasswordEvent())
                }, defaultErrorHandler
                )
    }

    fun login(email: String, password: String) {
        disposables += authManager
                .login(email, password)
                .showingHud(false)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    startActivityRequests.value = Navigation.mainActivity
                }, defaultErrorHandler
                )
    }

    /**
     * Declared after the methods but initialised at construction, before any of them can run.
     */
    private val passwordResetEvent = SingleSimpleLiveEvent()

    fun getPasswordResetEvent(): SingleSimpleLiveEvent {
        return passwordResetEvent
    }
}
