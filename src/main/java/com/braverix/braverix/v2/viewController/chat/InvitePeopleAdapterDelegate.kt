/*
 * Callback through which the invite adapter reports a tapped user and asks whether a user is
 * selected.
 */
package com.braverix.braverix.v2.viewController.chat

import com.braverix.braverix.v2.model.api.ChatUser

interface InvitePeopleAdapterDelegate {
    fun onUserSelected(user: ChatUser)
    fun isUserSelected(user: ChatUser): Boolean
}
