package com.braverix.braverix.v2.logic.manager

/**
 * Encapsulates all the fields of a tracking event.
 *
 * Use [AnalyticsEvents] for obtaining instances.
 *
 * @param name the tracking event name
 * @param params the tracking event params
 */
data class AnalyticsEvent(val name: String, val params: Map<String, Any>? = null)
