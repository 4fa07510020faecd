/*
 * Holds the profile's user and comment lists as LiveData and keeps the comment list in sync.
 * Loading, deleting and push-triggered reloads all end by posting the latest list from
 * CommentsManager on the main thread. Subscriptions go into disposables, and failures go to
 * errorHandler.
 */
package com.braverix.braverix.v2.viewController.common.userprofile

import android.arch.lifecycle.MutableLiveData
import com.braverix.braverix.v2.base.BaseViewModel
import com.braverix.braverix.v2.base.StartActivityRequest
import com.braverix.braverix.v2.logic.manager.CommentsManager
import com.braverix.braverix.v2.model.api.User
import com.braverix.braverix.v2.model.ui.Comment
import com.braverix.braverix.v2.viewController.people.userprofile.UserProfileActivity
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.rxkotlin.plusAssign
import org.json.JSONObject

abstract class BaseUserProfileViewModel(
        private val commentsManager: CommentsManager
) : BaseViewModel() {

    abstract val userId: String
    val userLiveData = MutableLiveData<User>()
    val commentsLiveData = MutableLiveData<List<Comment>>()

    //region Comments
    protected fun loadComments() {
        disposables += commentsManager.loadUserComments(userId)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(commentsLiveData::setValue, errorHandler())
    }

    fun deleteComment(id: String) {
        // The list is refetched only after the delete completes, so the posted list reflects the
        // server state; a failed delete skips the refetch and reaches errorHandler.
        disposables += commentsManager.deleteComment(id)
                .andThen(commentsManager.loadUserComments(userId))
                .showingHud(false)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(commentsLiveData::setValue, errorHandler())
    }

    fun onCommentPushed(content: String) {
        // Malformed JSON makes the JSONObject constructor throw; a missing "to" field yields an
        // empty string that is compared like any other id.
        val json = JSONObject(content)
        val to = json.optString("to", "")

        if (to != userId) {
            // don't care if it's not for the current profile
            return
        }
        loadComments()
    }

    fun openUserProfile(userId: String) {
        startActivityRequests.value = StartActivityRequest(UserProfileActivity::class.java, mapOf(
                UserProfileActivity.PARAM_USER_ID to userId
        ))
    }
    //endregion
}
