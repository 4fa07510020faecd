/*
 * Holds the chat groups shown on the chat list, loading them once at creation and again, with
 * force set, whenever an in-app notification turns out to be a new chat message. Each load's
 * result is delivered on the main thread into chatGroups, which starts as an empty list so
 * observers never receive null. Every subscription goes into the base class's disposables.
 */
package com.braverix.braverix.v2.viewController.chat

import com.braverix.braverix.v2.base.BaseViewModel
import com.braverix.braverix.v2.logic.manager.ChatsManager
import com.braverix.braverix.v2.logic.manager.push.NewChatMessageInAppNotification
import com.braverix.braverix.v2.logic.manager.push.PushNotificationManager
import com.braverix.braverix.v2.model.api.ChatGroup
import com.braverix.braverix.v2.util.NonNullMutableLiveData
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.rxkotlin.plusAssign
import timber.log.Timber

class ChatsViewModel(
        private val chatsManager: ChatsManager,
        private val pushNotificationManager: PushNotificationManager
        ) : BaseViewModel() {

    val chatGroups = NonNullMutableLiveData(listOf<ChatGroup>())

    init {
        loadChats(false)

        // Only new-message notifications trigger a reload, and a stream error is only logged.
        disposables += pushNotificationManager.inAppNotifications
                .filter { it is NewChatMessageInAppNotification }
                .subscribe({
                    loadChats(true)
                }, {
                    Timber.e(it)
                })
    }

    fun loadChats(force: Boolean = false) {
        disposables += chatsManager.retrieveChatGroups(force)
                .showingHud(only = { it.size > 0 })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    // Replaces the whole list with each emitted result.
                    chatGroups.value = it
                }, {
                    defaultErrorHandler(it)
                },{

                })
    }
}
