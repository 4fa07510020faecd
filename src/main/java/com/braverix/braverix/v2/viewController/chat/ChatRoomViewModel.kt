/*
 * Backs a chat room screen by keeping the chat id, message list, group info, input state and edit
 * mode in LiveData for the view to observe. Each action calls a ChatsManager (or blocking, push or
 * analytics) Rx stream, moves results to the main thread before writing LiveData, and adds the
 * subscription to the inherited disposables. setChatId or createGroupChat has to run first,
 * because most actions return early while chatId is null. Successful delete, leave or block
 * actions end the screen through fireFinish.
 */
package com.braverix.braverix.v2.viewController.chat

import android.arch.lifecycle.MutableLiveData
import com.braverix.braverix.v2.base.BaseViewModel
import com.braverix.braverix.v2.logic.manager.AnalyticsEvents
import com.braverix.braverix.v2.logic.manager.AnalyticsManager
import com.braverix.braverix.v2.logic.manager.BlockedUsersManager
import com.braverix.braverix.v2.logic.manager.ChatsManager
import com.braverix.braverix.v2.logic.manager.SessionManager
import com.braverix.braverix.v2.logic.manager.push.PushNotificationManager
import com.braverix.braverix.v2.model.AppPreferences
import com.braverix.braverix.v2.model.Navigation
import com.braverix.braverix.v2.model.api.ChatGroupInfo
import com.braverix.braverix.v2.model.api.ChatMessage
import com.braverix.braverix.v2.util.NonNullMutableLiveData
import com.braverix.braverix.v2.util.SingleSimpleLiveEvent
import com.braverix.braverix.v2.util.bindMaybeTo
import com.braverix.braverix.v2.util.bindObservableTo
import com.braverix.braverix.v2.util.uncaughtRxErrorHandler
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.rxkotlin.addTo
import timber.log.Timber
import java.util.concurrent.TimeUnit

class ChatRoomViewModel(
    private val chatsManager: ChatsManager,
    private val sessionManager: SessionManager,
    private val blockedUsersManager: BlockedUsersManager,
    private val appPreferences: AppPreferences,
    private val pushNotificationManager: PushNotificationManager,
    private val analyticsManager: AnalyticsManager
) : BaseViewModel() {

    val tutorialVisible = NonNullMutableLiveData(false)
    var chatId: String? = null
        private set

    val messages = MutableLiveData<List<ChatMessage>>()
    val group = MutableLiveData<ChatGroupInfo>()
    val scrollEvent = SingleSimpleLiveEvent()
    val inputEnabled = MutableLiveData<Boolean>().apply { value = true }
    val editMode = MutableLiveData<EditMode>().apply { value = EditMode.Send }
    /**
     * Read once at construction, so creating this ViewModel without a logged-in session throws
     * IllegalStateException.
     */
    val currentUserId = sessionManager.userId ?: throw IllegalStateException("User needs to be logged in on this screen")

    fun toggleMessageAt(position: Int) {
        val messageList = messages.value ?: return
        // position must be a valid index into the current list, otherwise this throws
        // IndexOutOfBoundsException.
        val message = messageList[position]
        val groupId = chatId ?: return
        chatsManager
            .toggleMessageTranslation(groupId, message).showingHud()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                // The manager returns the whole updated list, which replaces the displayed
                // messages instead of patching one item.
                messages.value = it
            }, uncaughtRxErrorHandler).addTo(disposables)
    }

    /**
     * Send is the initial mode; Correct carries the message being corrected for sendCorrection,
     * and a successful correction resets the mode to Send.
     */
    sealed class EditMode {
        object Send: EditMode()
        data class Correct(val message: ChatMessage, val position: Int): EditMode()
        data class ShowingOptions(val position: Int): EditMode()
    }

    fun trackNotificationOpen(fromNotification: Boolean?) {
        // Ignore null case
        if (fromNotification == true) {
            // Both false and null skip tracking, so only an explicit true counts as an open from a
            // notification.
            analyticsManager.trackEvent(AnalyticsEvents.notificationOpenEvent())
        }
    }

    fun createGroupChat(id: String) {
        // Group info from the manager is shown at once, before the create request completes.
        group.value = chatsManager.getChatGroupInfo(id)
        chatsManager.createChatGroup(id)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                // The id emitted by createChatGroup becomes chatId, which also starts the group
                // and message loads.
                setChatId(it)
                loadGroupInfo()
            }, uncaughtRxErrorHandler).addTo(disposables)
    }

    fun loadMessages(force: Boolean = false) {
        val cId = chatId ?: return
        // share() lets the three chains below use one upstream subscription instead of each
        // starting its own retrieval.
        val observable = chatsManager.retrieveChatMessages(cId, force).share()
        // The HUD is shown only for emissions with at least one message, so an empty result shows
        // no HUD.
        observable.showingHud(only = { it.size > 0 }).bindObservableTo(messages, uncaughtRxErrorHandler).addTo(disposables)
        // Group notifications are cleared on each emission; failures here are only logged and do
        // not touch the UI.
        observable
            .flatMapCompletable { pushNotificationManager.clearGroupNotifications(cId) }
            .subscribe({}, { Timber.e(it) }).addTo(disposables)

        // Show the options tutorial once the chat contains a message from someone else
        observable
            .filter { !appPreferences.completedChatOptionsTutorial }
            .filter { messagesList -> messagesList.any { !it.isMy } }
            .delay(1, TimeUnit.SECONDS)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({tutorialVisible.value = true}, { Timber.e(it) })
            .addTo(disposables)
    }

    fun sendMessage(content: String) {
        val cId = chatId ?: return

        if (content.isBlank()) {
            return
        }

        // Example: with an empty list, isFirstMessage is true and isResponse is false. With a null
        // list, size == 0 compares null to 0, so isFirstMessage is false. If the last message is
        // not the user's own, isResponse is true.
        val previousMessage = messages.value?.lastOrNull()
        val isFirstMessage = messages.value?.size == 0
        val isResponse = previousMessage?.run { !isMy } ?: false

        chatsManager.sendMessage(cId, content).showingHud()
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe { inputEnabled.value = false }
            .doFinally { inputEnabled.value = true }
            .subscribe({
                messages.value = it
                // Scrolling is requested only after the new list is set, so the view scrolls over
                // the updated content.
                scrollEvent.emit()
                analyticsManager.trackEvent(AnalyticsEvents.sendMessageEvent(isFirstMessage, isResponse))
            }, uncaughtRxErrorHandler)
            .addTo(disposables)
    }

    fun sendCorrection(correctedText: String) {
        val cId = chatId ?: return

        if (correctedText.isBlank()) {
            return
        }
        // Returns without sending unless the current mode is Correct with a message id.
        val messageId = (editMode.value as? EditMode.Correct)?.message?.id ?: return

        chatsManager.sendCorrection(messageId, cId, correctedText).showingHud()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                messages.value = it
                editMode.value = EditMode.Send
                analyticsManager.trackEvent(AnalyticsEvents.chatMessageCorrectedEvent())
            }, uncaughtRxErrorHandler)
            .addTo(disposables)
    }

    fun setChatId(id: String?) {
        // A null id is stored as well, which makes both loads below no-ops.
        this.chatId = id

        loadGroupInfo()
        loadMessages()
    }

    fun openUserProfile(userId: String) {
        startActivity(Navigation.userProfile(userId))
    }

    fun invitePeople() {
        val cId = chatId ?: return
        startActivity(Navigation.invitePeople(cId))
    }

    fun blockOtherUser() {
        // Uses the loaded group's own id rather than chatId, and does nothing until group info
        // with an other user id is present.
        val group = group.value ?: return
        val groupId = group.id ?: return
        val otherUserId = group.otherUserId ?: return

        blockedUsersManager
            .blockUser(otherUserId)
            .andThen(chatsManager.deleteGroup(groupId))
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                analyticsManager.trackEvent(AnalyticsEvents.changeBlockedEvent(blocked = true))
                fireFinish()
            }, uncaughtRxErrorHandler)
            .addTo(disposables)
    }


    fun deleteGroup() {
        val groupId = chatId ?: return
        // The screen closes only on success; on error it stays open and the error goes to the
        // shared handler.
        chatsManager.deleteGroup(groupId)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                analyticsManager.trackEvent(AnalyticsEvents.deleteConversationEvent())
                fireFinish()
            }, uncaughtRxErrorHandler)
            .addTo(disposables)
    }

    fun leaveGroup() {
        val groupId = chatId ?: return
        // As with deleteGroup, finishing happens only after the leave request succeeds.
        chatsManager.leaveGroup(groupId)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                analyticsManager.trackEvent(AnalyticsEvents.leaveGroupConversationEvent())
                fireFinish()
            }, uncaughtRxErrorHandler)
            .addTo(disposables)
    }

    fun loadGroupInfo() {
        val cId = chatId ?: return
        // The result is bound into the group LiveData, which blockOtherUser later reads.
        chatsManager.getChatGroup(cId)
            .bindMaybeTo(group, uncaughtRxErrorHandler)
            .addTo(disposables)
    }

    fun markOptionsTutorialCompleted() {
        // Saving this flag makes the filter in loadMessages block later tutorial displays.
        appPreferences.completedChatOptionsTutorial = true
        tutorialVisible.value = false
    }
}
