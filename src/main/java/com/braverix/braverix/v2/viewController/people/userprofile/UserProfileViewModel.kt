/*
 * Loads one user's profile for viewing and exposes what the screen shows as LiveData. Control
 * starts in loadUser, which fetches the user and then, on the main thread, publishes it to the
 * inherited userLiveData, works out shared interests, starts comment loading and checks the local
 * Realm store for chat messages with that user. createChatGroup and openWriteComment read the
 * lateinit userId, so they need loadUser to have run first, or they throw. Navigation is requested
 * by posting to startActivityRequests instead of starting activities directly.
 */
package com.braverix.braverix.v2.viewController.people.userprofile

import android.arch.lifecycle.MutableLiveData
import com.braverix.braverix.v2.base.StartActivityRequest
import com.braverix.braverix.v2.logic.manager.AnalyticsEvents
import com.braverix.braverix.v2.logic.manager.AnalyticsManager
import com.braverix.braverix.v2.logic.manager.ChatsManager
import com.braverix.braverix.v2.logic.manager.CommentsManager
import com.braverix.braverix.v2.logic.manager.SessionManager
import com.braverix.braverix.v2.logic.manager.UsersManager
import com.braverix.braverix.v2.model.AppPreferences
import com.braverix.braverix.v2.model.Navigation
import com.braverix.braverix.v2.model.api.ChatMessage
import com.braverix.braverix.v2.model.api.User
import com.braverix.braverix.v2.util.NonNullMutableLiveData
import com.braverix.braverix.v2.viewController.common.userprofile.BaseUserProfileViewModel
import com.braverix.braverix.v2.viewController.common.userprofile.InterestsData
import com.braverix.braverix.v2.viewController.people.WriteCommentActivity
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.rxkotlin.plusAssign
import io.realm.Realm

class UserProfileViewModel(private val sessionManager: SessionManager,
                           private val usersManager: UsersManager,
                           private val appPreferences: AppPreferences,
                           private val chatsManager: ChatsManager,
                           private val analyticsManager: AnalyticsManager,
                           commentsManager: CommentsManager) :
    BaseUserProfileViewModel(commentsManager) {

    val interestsData = MutableLiveData<InterestsData>()
    val hasChatMessages = MutableLiveData<Boolean>()
    /**
     * Starts true until the preference records completion; completeChatTutorial clears both the
     * stored flag and this value together.
     */
    val chatTutorialPending = NonNullMutableLiveData(!appPreferences.completedPeopleChatTutorial)

    override lateinit var userId: String
    private lateinit var user: User

    // Interests shared by the signed-in user and the viewed user, at most 15 shown
    private fun computeCommonInterests() {
        val currentUser = sessionManager.currentUser
        // When there is no signed-in user or it has no interests list, interestsData is not set at
        // all.
        currentUser?.facebookInterests?.let { currentFbInterests ->

            val currentInterests = currentFbInterests.map { it.name }
            val userInterests = user.facebookInterests?.map { it.name } ?: listOf()
            // distinct counts a name repeated in the viewed user's list only once. For example, 20
            // shared names give 15 displayed and 5 remaining, while 3 shared names give remaining
            // max(0, -12) = 0.
            val commonInterests = userInterests.filter { currentInterests.contains(it) }.distinct()
            val displayed = commonInterests.take(15)
            val remaining = Math.max(0, commonInterests.size - 15)
            interestsData.value = InterestsData(displayed, remaining)
        }
    }

    private fun checkHasChatMessages() {
        val realm = Realm.getDefaultInstance()
        // Matches messages whose linked user has the viewed user's id. Only the count is read, so
        // the Realm instance opened here can be closed right after.
        hasChatMessages.value = realm.where(ChatMessage::class.java).equalTo("user.id", user.id).findAll().size > 0
        realm.close()
    }

    fun loadUser(userId: String) {
        this.userId = userId
        // The subscription is kept in disposables. Failures go to defaultErrorHandler, and no
        // LiveData is updated in that case.
        disposables += usersManager.retrieveUser(userId).showingHud().observeOn(AndroidSchedulers.mainThread())
            .subscribe({ user ->
                this.user = user
                this.userLiveData.value = user
                computeCommonInterests()
                loadComments()
                checkHasChatMessages()
            }, { error -> defaultErrorHandler(error) })
    }

    fun completeChatTutorial() {
        appPreferences.completedPeopleChatTutorial = true
        chatTutorialPending.value = false
    }

    fun createChatGroup() {
        disposables += chatsManager.createChatGroup(this.userId)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ chatGroupCreationResponse ->
                analyticsManager.trackEvent(AnalyticsEvents.startChatEvent(false))
                // Analytics is tracked before navigation. Both happen only when the chat group was
                // created.
                startActivityRequests.value = Navigation.chatRoom(chatGroupCreationResponse)
            },
                { throwable -> defaultErrorHandler(throwable) })
    }

    fun openWriteComment() {
        // The viewed user's id is passed under the "user_id" key.
        startActivityRequests.value = StartActivityRequest(WriteCommentActivity::class.java, mapOf("user_id" to this.userId))
    }
}
