/*
 * Backs a profile screen by turning the session's current user into display data, a verification
 * state and a review-prompt flag, all published as LiveData, and by sending one-shot events for
 * the verification prompt and logout. The user field is read once at construction and then
 * replaced by each user that the session's subject pushes. The verification state is fetched at
 * construction and again only through refreshVerificationStatus after requestVerification has set
 * verificationRequested. The remaining methods either track analytics and end the session, or
 * start navigation targets chosen from the current user.
 */
package com.braverix.braverix.v2.viewController.myprofile.you

import android.arch.lifecycle.MutableLiveData
import com.braverix.braverix.v2.base.BaseViewModel
import com.braverix.braverix.v2.logic.manager.AnalyticsEvents
import com.braverix.braverix.v2.logic.manager.AnalyticsManager
import com.braverix.braverix.v2.logic.manager.CurrentUserManager
import com.braverix.braverix.v2.logic.manager.FeedbackManager
import com.braverix.braverix.v2.logic.manager.SessionManager
import com.braverix.braverix.v2.logic.manager.VerificationManager
import com.braverix.braverix.v2.model.Navigation
import com.braverix.braverix.v2.model.api.User
import com.braverix.braverix.v2.util.SingleSimpleLiveEvent
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.rxkotlin.plusAssign
import timber.log.Timber

class YouViewModel(private val currentUserManager: CurrentUserManager,
                   private val verificationManager: VerificationManager,
                   private val sessionManager: SessionManager,
                   private val feedbackManager: FeedbackManager,
                   private val analyticsManager: AnalyticsManager) : BaseViewModel() {

    data class ProfileData(
        val missingProfileIndicator: Boolean,
        val missingLanguageIndicator: Boolean,
        val location: String,
        val name: String,
        val currentPictureUrl: String?
    )

    data class VerificationState(
        val isVerified: Boolean,
        val isPendingVerification: Boolean
    )

    /**
     * Taken at construction and replaced by each user that userSubject pushes, so openMyProfile and
     * requestVerification decide on the current user.
     */
    private var user: User

    val profileData = MutableLiveData<ProfileData>()
    val verificationState = MutableLiveData<VerificationState>()
    val verificationPromptEvent = SingleSimpleLiveEvent()
    val logoutEvent = SingleSimpleLiveEvent()
    val reviewPrompt = MutableLiveData<Boolean>().apply { value = false }
    val messageEvent = SingleSimpleLiveEvent()

    private var verificationRequested = false

    /**
     * Construction fails with IllegalStateException when the session has no current user, so this
     * model may only be created after login.
     */
    init {
        val user = sessionManager.currentUser
        if (user == null) {
            throw IllegalStateException("User not logged in")
        }
        this.user = user

        // profileData is set synchronously here, while the verification and review-prompt results
        // arrive later on the main thread.
        updateProfileData(user)
        checkVerificationStatus()
        checkReviewPrompt()

        // The user and profileData follow later user changes; the verification state is not
        // recomputed from them.
        disposables += sessionManager.userSubject
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ user ->
                this.user = user
                updateProfileData(user)
            }, Timber::e)
    }

    private fun checkReviewPrompt() {
        disposables += feedbackManager.shouldShowReviewPrompt()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ shouldShow ->
                reviewPrompt.value = shouldShow
            }, Timber::e)
    }

    private fun checkVerificationStatus() {
        // Only an unverified user triggers a call to verificationManager; a verified user gets
        // VerificationState(true, false) at once, with no request.
        if (!user.isVerified) {
            disposables += verificationManager.updateVerificationStatus()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    verificationState.postValue(VerificationState(it.isVerified, it.isPendingVerification))
                },
                    {}) // errors are ignored
        } else {
            verificationState.value = VerificationState(true, false)
        }

        // The flag is cleared as soon as the check starts, before any result arrives, so later
        // refreshVerificationStatus calls do nothing until requestVerification sets it again.
        verificationRequested = false
    }

    // photo1 takes precedence over profilePic
    private fun trimmedPictureUrl(user: User): String? = when {
        // For example, a blank photo1 of "  " and a profilePic of " a.jpg " give "a.jpg"; when
        // both are null or blank the result is null.
        !user.photo1.isNullOrBlank() -> user.photo1?.trim()
        !user.profilePic.isNullOrBlank() ->  user.profilePic?.trim()
        else -> null
    }

    fun updateProfileData(user: User) {
        val profileData = ProfileData(
            missingProfileIndicator = !user.personalInfoComplete,
            missingLanguageIndicator = !user.languagesSaved,
            location = user.locationForDisplay,
            name = user.nameForDisplay,
            currentPictureUrl = trimmedPictureUrl(user)
        )
        this.profileData.value = profileData
    }

    fun deleteAccount() {
        // On success the deletion is tracked and analytics data reset, and then performLogout
        // tracks a logout and resets the data a second time; failures go to errorHandler and leave
        // the session in place.
        disposables += currentUserManager.deleteAccount().showingHud(false)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                analyticsManager.trackEvent(AnalyticsEvents.deleteAccountEvent())
                analyticsManager.resetData()
                performLogout()
            }, errorHandler())
    }

    fun dismissReviewPrompt() {
        reviewPrompt.value = false
    }

    fun logInviteFriends() {
        analyticsManager.trackEvent(AnalyticsEvents.inviteFriendsEvent())
    }

    fun performLogout() {
        // The logout event is tracked before resetData, and the session is ended before
        // logoutEvent fires, so observers of the event see a logged-out session.
        analyticsManager.trackEvent(AnalyticsEvents.logOutEvent())
        analyticsManager.resetData()
        sessionManager.logout()
        logoutEvent.emit()
    }

    fun refreshVerificationStatus() {
        // This is a no-op unless requestVerification set the flag since the last check, so
        // repeated calls do not query verificationManager again.
        if (verificationRequested) {
            checkVerificationStatus()
        }
    }

    fun openBlockList() {
        startActivity(Navigation.blockList())
    }

    fun openEditLanguages() {
        startActivity(Navigation.editLanguages())
    }

    fun openMyProfile() {
        // A user whose personal info is incomplete is routed to the editor instead of the profile
        // view.
        startActivity(if (user.personalInfoComplete) Navigation.myProfile() else Navigation.editMyProfile())
    }

    fun openPrivacyPolicy() {
        startActivity(Navigation.privacyPolicy())
    }

    fun openTermsAndConditions() {
        startActivity(Navigation.termsAndConditions())
    }

    fun requestVerification() {
        // The prompt is shown and the flag set only when the user is neither verified nor pending;
        // otherwise nothing happens.
        if (user.isVerificationRequired) {
            verificationPromptEvent.emit()
            verificationRequested = true
        }
    }
}

/**
 * True only when isVerified and isPendingVerification are both false; the private isUnverified
 * below holds that check.
 */
val User.isVerificationRequired get() : Boolean = isUnverified
private val User.isUnverified: Boolean get() = !isVerified && !isPendingVerification
