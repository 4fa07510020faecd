/*
 * Wraps the comments service in RxJava calls that run on the IO scheduler: deleting a comment by
 * id, and loading a user's comments as UI Comment models whose picture, date and ownership flag
 * are derived from each response record and the session's current user.
 */
package com.braverix.braverix.v2.logic.manager

import com.braverix.braverix.v2.logic.api.CommentsService
import com.braverix.braverix.v2.model.api.normalized
import com.braverix.braverix.v2.model.ui.Comment
import com.braverix.braverix.v2.util.formatDate
import io.reactivex.Completable
import io.reactivex.Single
import io.reactivex.schedulers.Schedulers

class CommentsManager(
		private val commentsService: CommentsService,
		private val sessionManager: SessionManager
) {

	fun deleteComment(commentId: String): Completable {
		return commentsService.deleteComment(commentId)
				.subscribeOn(Schedulers.io())
	}

	fun loadUserComments(userId: String): Single<List<Comment>> {
		return commentsService.retrieveUserComments(userId)
				.map { commentsResponse ->
					commentsResponse.data.records.map { commentResponse ->
						val currentUserId = sessionManager.currentUser?.id
						Comment(
								id = commentResponse.id,
								senderId = commentResponse.userId,
								senderProfilePic = commentResponse.profilePic?.normalized(),
								senderName = commentResponse.screenName,
								content = commentResponse.comment,
								date = commentResponse.date?.formatDate(),
								myOwn = commentResponse.userId == currentUserId
						)
					}
				}
				.subscribeOn(Schedulers.io())
	}

}
