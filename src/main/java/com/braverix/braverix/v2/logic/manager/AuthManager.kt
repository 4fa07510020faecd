/*
 * Wraps the account endpoints for password reset, login and signup in Rx Completables that all
 * subscribe on the IO scheduler. Login and signup store each returned user in sessionManager as
 * soon as it arrives, then finish by registering the push token. Signup takes two requests in
 * order: a device-only signup whose user is stored, then completeSignup with the credentials,
 * whose user replaces it. On any signup error, the session is rolled back before the error is
 * passed on.
 */
package com.braverix.braverix.v2.logic.manager

import android.os.Build
import android.provider.Settings
import com.braverix.braverix.v2.IdmApplication
import com.braverix.braverix.v2.logic.api.AuthService
import com.braverix.braverix.v2.logic.api.CompleteSignupRequest
import com.braverix.braverix.v2.logic.api.FirstSignUpRequest
import com.braverix.braverix.v2.logic.api.ForgotPasswordRequest
import com.braverix.braverix.v2.logic.api.LoginRequest
import com.braverix.braverix.v2.logic.api.MyUserService
import com.braverix.braverix.v2.logic.manager.push.PushNotificationManager
import com.jaredrummler.android.device.DeviceName
import io.reactivex.Completable
import io.reactivex.schedulers.Schedulers
import java.util.Date

class AuthManager(private val sessionManager: SessionManager,
                  private val authService: AuthService,
                  private val myUserService: MyUserService,
                  private val pushNotificationManager: PushNotificationManager,
                  private val analyticsManager: AnalyticsManager,
                  private val currentUserManager: CurrentUserManager) {

    /**
     * Only sends the request; the session and analytics are not touched.
     */
    fun forgotPassword(email: String): Completable {
        return authService.forgotPassword(ForgotPasswordRequest(email))
            .subscribeOn(Schedulers.io())
    }

    /**
     * The user is stored with lastActive set to the local time of the response, then push
     * registration runs; a registration failure fails the whole login even though the session is
     * already set.
     */
    fun login(email: String, password: String): Completable {
        return this.authService.signIn(LoginRequest(email, password))
            .map { response ->
                response.data.copy(lastActive = Date())
            }
            .doOnSuccess { user ->
                this.analyticsManager.trackEvent(AnalyticsEvents.loginEvent(false))
                sessionManager.setCurrentUser(user)
                this.analyticsManager.setUserProperties()
            }
            .flatMapCompletable { this.pushNotificationManager.registerPushToken() }
            .subscribeOn(Schedulers.io())
    }

    fun signUp(name: String, email: String, password: String): Completable {
        // These device values are read on the calling thread when signUp is called, not on the IO
        // scheduler.
        val androidId = Settings.Secure.getString(
            IdmApplication.instance.contentResolver,
            Settings.Secure.ANDROID_ID
        )
        val deviceName = DeviceName.getDeviceName()
        val osVersion = Build.VERSION.RELEASE
        // The user from this step goes into the session at once, so a later failure has state that
        // the error handler must undo.
        return this.authService.firstSignUp(
            FirstSignUpRequest(
                deviceId = androidId,
                deviceModel = deviceName,
                osVersion = osVersion
            )
        )
            .doOnSuccess { response ->
                this.sessionManager.setCurrentUser(response.data)
            }
            .flatMap {
                // The firstSignUp response is discarded here; only the name, email and password
                // are sent.
                this.myUserService.completeSignup(
                    CompleteSignupRequest(
                        name = name,
                        email = email,
                        password = password
                    )
                )
            }
            .doOnSuccess { response ->
                this.sessionManager.setCurrentUser(response.data)
                // User properties are set only after completion, not after the device-only step.
                this.analyticsManager.setUserProperties()
            }
            .flatMapCompletable { this.pushNotificationManager.registerPushToken() }
            .subscribeOn(Schedulers.io())
            .onErrorResumeNext { error ->
                // An account with an email means signup got past completion; remove it before failing
                val currentUserAfterSignupError = sessionManager.currentUser
                // The handler sits after flatMapCompletable, so a push-registration failure after
                // a completed signup also leads here and deletes the account.
                if (currentUserAfterSignupError?.email != null) {
                    // The original error is emitted only after deleteAccount completes; if
                    // deleteAccount fails, its error is emitted instead.
                    this.currentUserManager.deleteAccount().andThen(Completable.error(error))
                } else {
                    // Clears whatever user is in the session, then re-emits the original error.
                    sessionManager.setCurrentUser(null)
                    Completable.error(error)
                }
            }
    }

}
