/*
 * Stand-in for com.flurry.android.FlurryAgent (com.flurry.android:analytics), which no registry here
 * serves, and whose reports would go to the Flurry servers. It writes each call to android.util.Log.
 * Only the calls logic/manager/AnalyticsManager.kt makes are written.
 */
package com.flurry.android

import android.content.Context
import android.util.Log

object FlurryAgent {

    private const val TAG = "FlurryAgent"

    @Volatile private var apiKey: String? = null
    private var logEnabled = false

    class Builder {
        private var logEnabled = false

        fun withLogEnabled(logEnabled: Boolean): Builder {
            this.logEnabled = logEnabled
            return this
        }

        /** Starts the agent for [apiKey]; a blank key leaves it unstarted. */
        fun build(context: Context, apiKey: String) {
            if (apiKey.isBlank()) {
                Log.w(TAG, "API key not specified")
                return
            }
            FlurryAgent.logEnabled = logEnabled
            FlurryAgent.apiKey = apiKey
            log("Initialized with API key $apiKey for ${context.packageName}")
        }
    }

    /** Whether [Builder.build] has started the agent. */
    private fun isInitialized(): Boolean = apiKey != null

    @JvmStatic
    fun setVersionName(versionName: String) {
        log("Version name: $versionName")
    }

    @JvmStatic
    fun setUserId(userId: String) {
        log("User id: $userId")
    }

    @JvmStatic
    fun setAge(age: Int) {
        if (age > 0 && age < 110) {
            log("Age: $age")
        }
    }

    @JvmStatic
    fun setReportLocation(reportLocation: Boolean) {
        log("Report location: $reportLocation")
    }

    @JvmStatic
    fun logEvent(eventId: String) {
        logEvent(eventId, emptyMap())
    }

    /** Logs the event; before the agent is built, it is dropped as the library drops it. */
    @JvmStatic
    fun logEvent(eventId: String, parameters: Map<String, String>) {
        if (!isInitialized()) {
            Log.w(TAG, "Event $eventId not logged: FlurryAgent is not initialized")
            return
        }
        log("Event $eventId $parameters")
    }

    private fun log(message: String) {
        if (logEnabled) Log.i(TAG, message)
    }
}
