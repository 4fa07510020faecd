/*
 * Declares what the message adapter and its holders need from their host: edit-mode and correction
 * state to observe as a LifecycleOwner, per-position actions, and the current user id.
 */
package com.braverix.braverix.v2.viewController.chat

import android.arch.lifecycle.LifecycleOwner
import android.arch.lifecycle.LiveData

interface ChatMessagesAdapterDelegate: LifecycleOwner {

    val editMode: LiveData<ChatRoomViewModel.EditMode>

    fun showOptions(position: Int)

    val currentCorrection: LiveData<String>

    fun startCorrection(position: Int)
    fun toggleMessageAt(position: Int)
    fun openUserProfile(userId: String)
    fun resetEditMode(position: Int)

    fun getCurrentUserId(): String


}
