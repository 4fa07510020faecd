/*
 * Drives user verification against the verification API and keeps the session's current user in
 * step with the outcome. Photo submission uploads the image, attaches the upload result, then
 * completes payment, each step starting only after the previous one succeeds; only then does it
 * record analytics and store the user with updated flags. Status refresh rebuilds the user from
 * the server status and stores it.
 */
package com.braverix.braverix.v2.logic.manager

import android.graphics.Bitmap

import com.braverix.braverix.v2.logic.api.VerificationApi
import com.braverix.braverix.v2.logic.api.VerificationUploadPictureRequest
import com.braverix.braverix.v2.model.api.User
import com.braverix.braverix.v2.model.api.withUpdatedVerificationFlags

import io.reactivex.Completable
import io.reactivex.Single
import io.reactivex.schedulers.Schedulers

import timber.log.Timber

class VerificationManager(
    private val verificationApi: VerificationApi,
    private val uploadManager: UploadManager,
    private val sessionManager: SessionManager,
    private val analyticsManager: AnalyticsManager
) {
    fun submitVerificationPhoto(image: Bitmap): Completable {
        // Throws at call time, before any stream is built, when no user is logged in; this
        // snapshot is the one updated later.
        val user = sessionManager.currentUser ?: error("User not logged in")
        return uploadManager.uploadImage(image)
            .flatMapCompletable { verificationApi.attachVerificationPhoto(VerificationUploadPictureRequest(it)) }
            .andThen(verificationApi.completePayment())
            .doOnComplete {
                analyticsManager.trackEvent(AnalyticsEvents.verificationPhotoUploadEvent())
                val updatedUser = user.withUpdatedVerificationFlags(2)
                sessionManager.setCurrentUser(updatedUser)
            }
    }

    fun generateVerificationRequirement(): Single<Int> =
        verificationApi.generateVerification().map { it.data }
            .subscribeOn(Schedulers.io())

    fun updateVerificationStatus(): Single<User> {
        val user = sessionManager.currentUser ?: error("User not logged in")
        return verificationApi.checkVerificationStatus()
            .map { user.withUpdatedVerificationFlags(it.data.status) }
            .doOnSuccess { sessionManager.setCurrentUser(it) }
            .doOnError { Timber.e(it, "Error updating verification status")  }
            // Fall back to the current user when the status check fails
            .onErrorReturnItem(user)
            .subscribeOn(Schedulers.io())
    }
}
