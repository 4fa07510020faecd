/*
 * Declares Retrofit calls for reading and deleting comments.
 */
package com.braverix.braverix.v2.logic.api

import com.braverix.braverix.v2.model.api.ApiComment
import com.braverix.braverix.v2.model.api.ApiListResponse
import io.reactivex.Completable
import io.reactivex.Single
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.Path

interface CommentsService {

    /**
     * Fetches the given user's comments as one list response, or the Single's error if the request
     * fails.
     */
    @GET("comment/user/{userId}")
    fun retrieveUserComments(@Path("userId") userId: String): Single<ApiListResponse<ApiComment>>

    /**
     * Deletes a comment by id; the Completable carries no body, only success or error.
     */
    @DELETE("comment/{commentId}")
    fun deleteComment(@Path("commentId") commentId: String): Completable

}
