/*
 * Service error raised when a push payload cannot be parsed; its message includes the raw content.
 */
package com.braverix.braverix.v2.model

class CannotParsePushNotificationException(
        val content: String,
        val exception: Exception? = null
) : ServiceError(null, null, exception, Text("Can't parse notification: $content"))
