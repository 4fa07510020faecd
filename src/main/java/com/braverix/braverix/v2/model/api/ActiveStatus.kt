/*
 * Models a user's activity as active, recently active with a timestamp, or inactive.
 */
package com.braverix.braverix.v2.model.api

import java.util.Date

sealed class ActiveStatus {
    object Active : ActiveStatus()
    data class ActiveRecently(
        val lastActive: Date
    ) : ActiveStatus()
    object NotActive : ActiveStatus()
}
