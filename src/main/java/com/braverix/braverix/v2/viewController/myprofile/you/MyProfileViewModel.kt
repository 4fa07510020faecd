/*
 * Supplies the signed-in user's profile to MyProfileActivity. At construction it fills the base
 * class's user and comment data and its own interests data from SessionManager's current user.
 */
package com.braverix.braverix.v2.viewController.myprofile.you

import android.arch.lifecycle.MutableLiveData

import com.braverix.braverix.v2.logic.manager.CommentsManager
import com.braverix.braverix.v2.logic.manager.SessionManager
import com.braverix.braverix.v2.viewController.common.userprofile.BaseUserProfileViewModel
import com.braverix.braverix.v2.viewController.common.userprofile.InterestsData

import kotlin.math.max

class MyProfileViewModel(private val sessionManager: SessionManager, commentsManager: CommentsManager) : BaseUserProfileViewModel(commentsManager) {
    /**
     * Declared before init, so a missing current user throws here before init runs.
     */
    override val userId: String = sessionManager.currentUser?.id
            ?: throw IllegalStateException("User not logged in")
    /**
     * Must stay declared above init, because loadInterests writes to it from there.
     */
    val interestsData: MutableLiveData<InterestsData> = MutableLiveData()

    init {
        sessionManager.currentUser?.let {
            userLiveData.value = it
            loadComments()
            loadInterests()
        }
    }

    private fun loadInterests() {
        sessionManager.currentUser?.facebookInterests?.map { it.name }?.toList()?.let {
            // Keeps at most 15 names and counts the rest. For example, 20 names give 15 tags and
            // hasMore 5.
            interestsData.value = InterestsData(it.take(15), max(0, it.size - 15))
        }
    }
}
