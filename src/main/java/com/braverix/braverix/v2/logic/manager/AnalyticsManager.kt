/*
 * Sends app analytics to both Flurry and Firebase and logs each call through Timber. Flurry is
 * configured once in the constructor; screen views, events and user properties are then forwarded
 * to both services. trackAppStart runs at startup: it consumes the first-start flag and sets user
 * properties when a user is logged in.
 */
package com.braverix.braverix.v2.logic.manager

import android.app.Activity
import android.content.Context
import android.support.v4.app.Fragment

import com.flurry.android.FlurryAgent
import com.google.firebase.analytics.FirebaseAnalytics
import com.braverix.braverix.v2.R
import com.braverix.braverix.v2.model.AppPreferences

import timber.log.Timber

/**
 * Delegate class for handling app analytics and tracking.
 *
 * @param appContext the app [Context], used for initializing tracking modules
 * @param sessionManager the [SessionManager] object, required for obtaining user information to send
 * to analytics
 * @param appPreferences the [AppPreferences] instance with app preferences
 */
class AnalyticsManager(
    appContext: Context,
    private val sessionManager: SessionManager,
    private val appPreferences: AppPreferences
) {

    private val firebaseAnalytics: FirebaseAnalytics = FirebaseAnalytics.getInstance(appContext)

    /**
     * Builds Flurry before any tracking call on this instance, using the API key from a string
     * resource.
     */
    init {
        // Config for Flurry analytics
        FlurryAgent.Builder()
            .withLogEnabled(true)
            .build(appContext, appContext.resources.getString(R.string.flurry_access_token))
        FlurryAgent.setVersionName("2.10.3")
    }

    /**
     * takeIf on sessionManager only gates the chain. The flag is cleared before first_app_open is
     * logged, so the event is sent once.
     */
    fun trackAppStart() {
        // The first app open is tracked only once
        sessionManager.takeIf { appPreferences.firstStart }
            ?.also { appPreferences.firstStart = false }
            ?.also { trackEvent(AnalyticsEvents.firstAppOpenEvent()) }
        // Logged-in users get their properties refreshed on every start.
        sessionManager.takeIf { sessionManager.isLoggedIn }
            ?.also { setUserProperties() }
    }

    fun trackActivityScreenView(screen: Activity, name: String) {
        firebaseAnalytics.setCurrentScreen(screen, name, name)
        FlurryAgent.logEvent("screen_view_$name")
        Timber.d("ANALYTICS: ScreenView: #$name# (activity: ${screen.localClassName})")
    }

    /**
     * When the fragment is detached, activity is null and the whole screen view is dropped.
     */
    fun trackFragmentScreenView(screen: Fragment, name: String) {
        screen.activity?.also { activity ->
            firebaseAnalytics.setCurrentScreen(activity, name, name)
            FlurryAgent.logEvent("screen_view_$name")
            Timber.d("ANALYTICS: ScreenView: #$name# (fragment: ${screen.javaClass.simpleName})")
        }
    }

    fun trackEvent(event: AnalyticsEvent) {
        // Flurry needs String values, so params are stringified.
        FlurryAgent.logEvent(event.name, event.params?.toStringValuesMap() ?: mapOf())
        firebaseAnalytics.logEvent(event.name, event.params?.toBundle())
        Timber.d("ANALYTICS: Event @${event.name}@, params: ${event.params}")
    }

    fun setUserProperties() {
        // Nothing is set without a current user. Both services receive the SHA-256 hex of the id,
        // never the raw id.
        sessionManager.currentUser?.also { user ->
            FlurryAgent.setUserId(user.getUserIdHash())
            FlurryAgent.setReportLocation(true)
            firebaseAnalytics.setUserId(user.getUserIdHash())

            user.age?.also { age ->
                firebaseAnalytics.setUserProperty("age", age.toString())
                FlurryAgent.setAge(age)
            }
            // city and country go only to Firebase. Missing values are skipped, not cleared.
            user.city
                ?.also { firebaseAnalytics.setUserProperty("city", it)
            }
            user.country
                ?.also { firebaseAnalytics.setUserProperty("country", it)
            }
        }
    }

    /**
     * Clears only Firebase data; no Flurry call is made.
     */
    fun resetData() {
        firebaseAnalytics.resetAnalyticsData()
    }

}
