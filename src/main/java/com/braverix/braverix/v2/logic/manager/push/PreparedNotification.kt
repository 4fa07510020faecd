/*
 * A built system notification with the tag and id it is posted under.
 */
package com.braverix.braverix.v2.logic.manager.push

import android.app.Notification

data class PreparedNotification(
        val notificationTag: String,
        val notificationId: Int,
        val notification: Notification
)
