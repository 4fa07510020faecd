package com.braverix.braverix.v2.logic.manager

import com.braverix.braverix.v2.logic.api.ChatService
import com.braverix.braverix.v2.logic.api.CorrectionRequest
import com.braverix.braverix.v2.logic.api.SendMessageRequest
import com.braverix.braverix.v2.logic.api.UsersRequest
import com.braverix.braverix.v2.model.api.ChatGroup
import com.braverix.braverix.v2.model.api.ChatGroupInfo
import com.braverix.braverix.v2.model.api.ChatGroupInfoFromUser
import com.braverix.braverix.v2.model.api.ChatMessage
import com.braverix.braverix.v2.model.api.ChatUser
import com.braverix.braverix.v2.model.api.User
import com.braverix.braverix.v2.model.notification.ChatMessageCorrectionNotification
import com.braverix.braverix.v2.service.LanguageService
import io.reactivex.Completable
import io.reactivex.Maybe
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.schedulers.Schedulers
import io.realm.Realm
import io.realm.Sort

/**
 * Chat groups and messages: the server calls of ChatService, kept in Realm. Every returned stream
 * subscribes on the io scheduler; the lists it emits hold unmanaged copies.
 */
class ChatsManager(
    private val chatService: ChatService,
    val sessionManager: SessionManager,
    private val languageService: LanguageService,
    private val analyticsManager: AnalyticsManager
) {

    /**
     * The stored groups, or, when [force] is set or nothing is stored, the user's groups from the
     * server, which are stored first. Newest last message first; one emission.
     */
    fun retrieveChatGroups(force: Boolean = false): Observable<List<ChatGroup>> {
        return loadStoredGroups()
            .flatMap { stored ->
                if (force || stored.isEmpty()) {
                    chatService.loadChats()
                        .map(ChatGroupsMapper)
                        .map { groups -> groups.onEach { it.fillGroupInfo() } }
                        .doOnSuccess { groups ->
                            runTransaction(LoadChatGroupsTransaction().apply {
                                block = { realm -> realm.insertOrUpdate(groups) }
                            })
                        }
                        .toObservable()
                } else {
                    Observable.just(stored)
                }
            }
            .map { groups -> groups.sortedWith(ChatGroupByLastMessageDateComparator()) }
            .subscribeOn(Schedulers.io())
    }

    /**
     * The group's messages, oldest first. With [pullFromServer], or when none are stored, they are
     * fetched and stored over the group's stored messages; otherwise the stored ones are given.
     * Either way the group is marked read and one list is emitted. [hasCorrection] is taken in the callers' form; nothing reads it.
     */
    @Suppress("UNUSED_PARAMETER")
    fun retrieveChatMessages(
        chatGroupId: String,
        pullFromServer: Boolean = false,
        hasCorrection: Boolean = false
    ): Observable<List<ChatMessage>> {
        return loadStoredMessages(chatGroupId)
            .flatMap { stored ->
                if (pullFromServer || stored.isEmpty()) {
                    chatService.loadChatMessages(chatGroupId)
                        .map(RetrieveChatMessagesExtractor)
                        .toObservable()
                        .map { fromNet -> Pair(fromNet, stored) }
                        .flatMap(RetrieveChatMessagesPairMapper(this, chatGroupId))
                } else {
                    RetrieveChatMessagesFlatMapper(this, chatGroupId).apply(stored)
                }
            }
            .subscribeOn(Schedulers.io())
    }

    fun loadStoredMessages(groupId: String): Observable<List<ChatMessage>> {
        return Observable.fromCallable {
            realmInstance.use { realm ->
                realm.copyFromRealm(
                    realm.where(ChatMessage::class.java)
                        .equalTo(ChatMessage.FIELD_GROUP_ID, groupId)
                        .findAll()
                        .sort(ChatMessage.FIELD_CREATED_AT, Sort.ASCENDING)
                )
            }
        }
    }

    /**
     * Sends the message, stores it as the group's last message and gives the group's stored
     * messages.
     */
    fun sendMessage(groupId: String, content: String): Single<List<ChatMessage>> {
        return chatService.sendMessage(groupId, SendMessageRequest(content))
            .map(SendMessageResponseMapper)
            .flatMap(SendMessageMapper(this, groupId))
            .subscribeOn(Schedulers.io())
    }

    /**
     * Sends the correction of a message, stores the corrected message in correction mode and gives
     * the group's stored messages.
     */
    fun sendCorrection(messageId: String, groupId: String, correction: String): Single<List<ChatMessage>> {
        return chatService.postCorrection(messageId, CorrectionRequest(correction))
            .map(SendCorrectionResponseMapper)
            .flatMap { message ->
                Completable.fromAction {
                    runTransaction(SendCorrectionTransaction().apply {
                        action = { realm ->
                            message.updateOwnership(sessionManager.currentUser?.id)
                            message.correction?.messageId = message.id
                            message.mode = ChatMessage.MODE_CORRECT
                            realm.copyToRealmOrUpdate(message)
                        }
                    })
                }.andThen(loadStoredMessages(groupId).firstOrError())
            }
            .subscribeOn(Schedulers.io())
    }

    /**
     * Switches the message between its translation and its plain form, stores it and gives the
     * group's stored messages.
     */
    fun toggleMessageTranslation(groupId: String, message: ChatMessage): Single<List<ChatMessage>> {
        return Observable.just(message)
            .map(ToggleMessageMapper(message))
            .doOnNext { toggled ->
                if (toggled.mode == ChatMessage.MODE_TRANSLATE) {
                    sessionManager.currentUser?.preferredLanguage?.let {
                        analyticsManager.trackEvent(AnalyticsEvents.translateMessageEvent(it.name))
                    }
                }
            }
            .flatMap(ToggleMessageObservable)
            .flatMap { loadStoredMessages(groupId) }
            .firstOrError()
            .subscribeOn(Schedulers.io())
    }

    /**
     * Creates (on the server) the chat with the user, stores the group and gives its id.
     */
    fun createChatGroup(userId: String): Single<String> {
        return chatService.createChatGroup(UsersRequest(listOf(userId)))
            .map(CreateChatGroupMapper)
            .doOnSuccess { group ->
                group.fillGroupInfo()
                runTransaction(CreateChatGroupTransaction().apply {
                    block = { realm -> realm.copyToRealmOrUpdate(group) }
                })
            }
            .map { group -> group.id ?: throw IllegalStateException("Created chat group has no id") }
            .subscribeOn(Schedulers.io())
    }

    /**
     * The header of a chat with a stored user (see saveUser) before its group exists; null when
     * the user is not stored.
     */
    fun getChatGroupInfo(userId: String): ChatGroupInfo? {
        return realmInstance.use { realm ->
            realm.where(ChatUser::class.java).primaryKey(userId)?.let { user ->
                ChatGroupInfoFromUser(
                    groupPic = user.profilePic,
                    groupName = user.getDisplayName(),
                    otherUserId = user.id
                )
            }
        }
    }

    /**
     * The group, from the stored groups or else from the server; empty when neither has it.
     */
    fun getChatGroup(groupId: String): Maybe<ChatGroup> {
        return retrieveChatGroups(false)
            .filter(ChatGroupIdPredicate(groupId))
            .switchIfEmpty(retrieveChatGroups(true).filter(ChatGroupIdPredicate(groupId)))
            .firstElement()
            .map { groups -> groups.first { it.id == groupId } }
    }

    fun deleteGroup(groupId: String): Completable {
        return chatService.deleteGroup(groupId)
            .andThen(Completable.fromCallable(DeleteGroupCallable(groupId)))
            .subscribeOn(Schedulers.io())
    }

    fun leaveGroup(groupId: String): Completable {
        return chatService.leaveGroup(groupId)
            .andThen(Completable.fromCallable(LeaveGroupCallable(groupId)))
            .subscribeOn(Schedulers.io())
    }

    /**
     * Adds the users to the group on the server and stores the updated group.
     */
    fun inviteUsers(groupId: String, users: List<ChatUser>): Completable {
        return chatService.addUsersToChatGroup(groupId, UsersRequest(users.mapNotNull { it.id }))
            .map(InviteUsersGroupMapper)
            .map { group -> group.apply { fillGroupInfo() } }
            .flatMapCompletable(SaveGroupCompletable)
            .subscribeOn(Schedulers.io())
    }

    /**
     * Runs in the open transaction of this thread if there is one.
     */
    fun markGroupAsRead(groupId: String) {
        runTransaction(MarkGroupAsReadTransaction(groupId))
    }

    /**
     * A message with a correction is shown corrected; any other plainly.
     */
    fun computeMessageMode(message: ChatMessage): Int {
        return if (message.correction != null) ChatMessage.MODE_CORRECT else ChatMessage.MODE_NONE
    }

    /**
     * Counts the stored groups whose last message, from someone else, is unread.
     */
    fun getUnreadGroupCount(): Single<Int> {
        return Single.fromCallable {
            realmInstance.use { realm ->
                realm.where(ChatGroup::class.java)
                    .not().isNull(ChatGroup.FIELD_LAST_MESSAGE)
                    .and()
                    .isNull(ChatGroup.FIELD_LAST_MESSAGE_READ)
                    .and()
                    .not().equalTo(ChatGroup.FIELD_LAST_MESSAGE_AUTHOR_ID, sessionManager.currentUser?.id)
                    .findAll()
                    .size
            }
        }.subscribeOn(Schedulers.io())
    }

    fun storeReceivedCorrection(notification: ChatMessageCorrectionNotification) {
        runTransaction(StoreCorrectionTransaction(notification))
    }

    /**
     * Stores the user as a chat user, so a chat with them can be shown before its group exists.
     */
    fun saveUser(user: User) {
        runTransaction(SaveUserTransaction(user))
    }

    private fun loadStoredGroups(): Observable<List<ChatGroup>> {
        return Observable.fromCallable {
            realmInstance.use { realm ->
                realm.copyFromRealm(realm.where(ChatGroup::class.java).findAll())
                    .onEach { it.fillGroupInfo() }
            }
        }
    }

    /**
     * Names the group after its other members, shows the first one's picture and, in a chat of two,
     * keeps the other user's id; the last message's ownership is set for the current user.
     */
    private fun ChatGroup.fillGroupInfo() {
        val currentUserId = sessionManager.currentUser?.id
        val others = users.filter { it.id != currentUserId }
        groupName = others.joinToString(", ") { it.getDisplayName() }
        groupPic = others.firstOrNull()?.profilePic
        otherUserId = others.singleOrNull()?.id
        lastMessage?.updateOwnership(currentUserId)
    }

    /**
     * Joins the open transaction of this thread, as Realm rejects nested ones, or else runs one.
     */
    private fun runTransaction(transaction: Realm.Transaction) {
        realmInstance.use { realm ->
            if (realm.isInTransaction) {
                transaction.execute(realm)
            } else {
                realm.executeTransaction(transaction)
            }
        }
    }
}
