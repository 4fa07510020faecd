/*
 * Backs the invite screen. Given a group id, it reads from the default Realm the stored users who
 * are not yet in that group, sorted by screen name, and publishes detached copies through
 * usersLiveData. Taps toggle users in an in-memory selection list. Inviting sends that list for
 * the group through the chats manager and, on success, on the main thread logs an analytics event
 * with the count and finishes the screen.
 */
package com.braverix.braverix.v2.viewController.chat

import android.arch.lifecycle.MutableLiveData
import com.braverix.braverix.v2.base.BaseViewModel
import com.braverix.braverix.v2.logic.manager.AnalyticsEvents
import com.braverix.braverix.v2.logic.manager.AnalyticsManager
import com.braverix.braverix.v2.logic.manager.ChatsManager
import com.braverix.braverix.v2.logic.manager.getPrimaryKeyName
import com.braverix.braverix.v2.model.api.ChatGroup
import com.braverix.braverix.v2.model.api.ChatUser
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.rxkotlin.plusAssign
import io.realm.Realm
import io.realm.Sort

class InvitePeopleViewModel(private val chatsManager: ChatsManager, private val analyticsManager: AnalyticsManager) : BaseViewModel() {
    private var groupId: String? = null
    val usersLiveData = MutableLiveData<List<ChatUser>>()
    private val selectedUsers = mutableListOf<ChatUser>()

    private fun loadGroupUsers(groupId: String) {
        // use closes the Realm once the query ends, which is why results are copied out with
        // copyFromRealm so they stay readable afterward.
        Realm.getDefaultInstance().use {
            val primaryKey = ChatGroup::class.getPrimaryKeyName()
            // If ChatGroup has no primary key name, or no group matches, usersLiveData is left
            // untouched.
            if (primaryKey != null) {
                val group = it.where(ChatGroup::class.java).equalTo(primaryKey, groupId).findFirst()
                if (group != null) {
                    val ids = group.users.map { it.id }.toTypedArray()
                    // users who are not yet members of the group
                    usersLiveData.value = it.copyFromRealm(it.where(ChatUser::class.java)
                            .not()
                            .`in`("id", ids)
                            .findAll()
                            .sort("screenName", Sort.ASCENDING))
                }
            }
        }
    }

    fun toggleSelection(user: ChatUser) {
        // Toggling the same user twice returns the selection to its earlier state.
        if (selectedUsers.contains(user)) {
            selectedUsers.remove(user)
        } else {
            selectedUsers.add(user)
        }
    }

    fun isSelected(user: ChatUser) = selectedUsers.contains(user)

    fun setGroupId(groupId: String?) {
        this.groupId = groupId
        if (this.groupId != null) {
            // The group load runs synchronously here, so usersLiveData already holds a value when
            // this call returns.
            loadGroupUsers(groupId!!)
        }
    }

    fun inviteSelectedUsers() {
        // An empty selection returns at once, with no request and no finish.
        if (selectedUsers.size < 1) {
            return
        }

        // A local copy lets the null check smart-cast the mutable property.
        val groupId = groupId
        if (groupId != null) {
            disposables += chatsManager.inviteUsers(groupId, selectedUsers)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({
                        // Counts the selection as it stands when the request succeeds.
                        analyticsManager.trackEvent(AnalyticsEvents.inviteToGroupConversationEvent(selectedUsers.size))
                        fireFinish()
                    }, {
                        defaultErrorHandler(it)
                    })
        }
    }
}
