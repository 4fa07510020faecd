package com.braverix.braverix.v2.logic.manager.push

import android.content.Context
import io.reactivex.Single

interface NotificationHandler {

    fun prepareNotification(context: Context) : Single<PreparedNotification>
    fun isEnabled() : Boolean
    /**
     * Returns a subtype of InAppNotification, so each handler can emit its own class.
     */
    fun createInAppNotification(context: Context) : Single<out InAppNotification>

    companion object {
        fun getLimit() = limit
        // Private with only a getter, so it always reads 50.
        private var limit : Int = 50
        // Size in dp of the large icon (the sender's picture) of a system notification.
        const val LARGE_ICON_SIZE_DP = 64
    }

}
