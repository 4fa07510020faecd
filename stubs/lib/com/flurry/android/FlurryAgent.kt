/*
 * Stand-in for com.flurry.android.FlurryAgent (com.flurry.android:analytics), which no registry here
 * serves, and whose reports would go to the Flurry servers. It keeps the session settings and the
 * logged events in memory and writes each call to android.util.Log. Only the calls
 * logic/manager/AnalyticsManager.kt makes are written.
 */
package com.flurry.android

import android.content.Context
import android.util.Log

object FlurryAgent {

    private const val TAG = "FlurryAgent"

    /** One logged event: its name and its parameters. */
    private class Event(val name: String, val params: Map<String, String>)

    @Volatile private var apiKey: String? = null
    private var logEnabled = false

    private var versionName: String? = null
    private var userId: String? = null
    private var age: Int? = null
    private var reportLocation = false

    /** The events logged since the agent was built, oldest first. */
    private val events = mutableListOf<Event>()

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
        this.versionName = versionName
        log("Version name: $versionName")
    }

    @JvmStatic
    fun setUserId(userId: String) {
        this.userId = userId
        log("User id: $userId")
    }

    @JvmStatic
    fun setAge(age: Int) {
        if (age > 0 && age < 110) {
            this.age = age
            log("Age: $age")
        }
    }

    @JvmStatic
    fun setReportLocation(reportLocation: Boolean) {
        this.reportLocation = reportLocation
        log("Report location: $reportLocation")
    }

    @JvmStatic
    fun logEvent(eventId: String) {
        logEvent(eventId, emptyMap())
    }

    /** Records the event; before the agent is built, it is dropped as the library drops it. */
    @JvmStatic
    fun logEvent(eventId: String, parameters: Map<String, String>) {
        if (!isInitialized()) {
            Log.w(TAG, "Event $eventId not logged: FlurryAgent is not initialized")
            return
        }
        synchronized(events) { events.add(Event(eventId, HashMap(parameters))) }
        log("Event $eventId $parameters")
    }

    private fun log(message: String) {
        if (logEnabled) Log.i(TAG, message)
    }
}
