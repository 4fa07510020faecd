package com.braverix.braverix.v2.viewController.chat

import android.arch.lifecycle.LifecycleOwner
import android.arch.lifecycle.LiveData

/**
 * It is a LifecycleOwner so view holders can observe editMode and correctionText.
 */
interface ChatMessagesAdapterDelegate: LifecycleOwner {

    fun sendMessage(text: String)

    val editMode: LiveData<ChatRoomViewModel.EditMode>

    fun showOptionsAt(position: Int)

    val correctionText: LiveData<String>

    /**
     * Positions are the adapter positions passed to bind.
     */
    fun correctMessageAt(position: Int)
    fun toggleMessageAt(position: Int)
    fun blockUserAt(position: Int)

    fun getCurrentUserId(): String


}
