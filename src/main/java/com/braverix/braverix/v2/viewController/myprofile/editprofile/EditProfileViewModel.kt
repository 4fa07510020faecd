/*
 * Keeps the edit-profile screen's state, seeded from the session's current user, and sends edits
 * through CurrentUserManager. Photo delete and upload each replace userLiveData with the user the
 * call returns. saveProfile compares the submitted fields with the stored user to build an
 * analytics event before it emits savedEvent. dateChanged is kept current by a forever-observer on
 * dateOfBirthLiveData that init registers and adds to disposables.
 */
package com.braverix.braverix.v2.viewController.myprofile.editprofile

import android.arch.lifecycle.MutableLiveData
import android.arch.lifecycle.Observer
import android.graphics.Bitmap
import com.braverix.braverix.v2.R
import com.braverix.braverix.v2.base.BaseViewModel
import com.braverix.braverix.v2.logic.manager.AnalyticsEvents
import com.braverix.braverix.v2.logic.manager.AnalyticsManager
import com.braverix.braverix.v2.logic.manager.CurrentUserManager
import com.braverix.braverix.v2.logic.manager.SessionManager
import com.braverix.braverix.v2.model.Text
import com.braverix.braverix.v2.model.api.User
import com.braverix.braverix.v2.util.LiveDataDisposable
import com.braverix.braverix.v2.util.NonNullMutableLiveData
import com.braverix.braverix.v2.util.SingleSimpleLiveEvent
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.rxkotlin.plusAssign
import org.threeten.bp.LocalDate

class EditProfileViewModel(
    private val sessionManager: SessionManager,
    private val currentUserManager: CurrentUserManager,
    private val analyticsManager: AnalyticsManager
) : BaseViewModel() {
    private var dateChanged = false

    /**
     * Throws while the view model is being built if the session has no current user, so it can
     * only be created after login.
     */
    val userLiveData = NonNullMutableLiveData(sessionManager.currentUser
        ?: throw IllegalStateException("User not logged in"))
    val dateOfBirthLiveData = MutableLiveData<LocalDate?>()
    val savedEvent = SingleSimpleLiveEvent()
    val buttonTextLiveData = MutableLiveData<Text>()

    init {
        dateOfBirthLiveData.value = userLiveData.value.dateOfBirth
        // Compares against the user held at the time the date is set, so setting the date back to
        // the stored value clears the flag again.
        val observer = Observer<LocalDate?> { dob ->
            dateChanged = (dob != userLiveData.value.dateOfBirth)
        }

        dateOfBirthLiveData.observeForever(observer)
        // observeForever has no lifecycle owner, and nothing else here removes the observer, so it
        // is placed in disposables alongside the Rx subscriptions.
        disposables += LiveDataDisposable(dateOfBirthLiveData, observer)

        // The label shows "done" once languages have been saved and "next" before that.
        buttonTextLiveData.value = Text(if (userLiveData.value.languagesSaved) R.string.done else R.string.next)
    }

    /**
     * Returns string resource ids in a fixed order: photo, then name, then screen name. The photo
     * check reads userLiveData, not a parameter. For example, with no photo and a blank name the
     * result is [profile_add_photo, profile_add_name]. An empty list means nothing is missing.
     */
    fun getMissingFields(name: String?, screenName: String?): List<Int> {
        val missingValues = mutableListOf<Int>()

        if (userLiveData.value.profilePic == null) missingValues.add(R.string.profile_add_photo)

        if (name.isNullOrBlank()) missingValues.add(R.string.profile_add_name)
        if (screenName.isNullOrBlank()) missingValues.add(R.string.profile_add_screenname)

        return missingValues
    }

    /**
     * Deletes the photo at the given index. On success it tracks a photo-change event with true
     * and stores the returned user. Failures go to defaultErrorHandler.
     */
    fun deletePhoto(photoIndex: Int) {
        disposables += currentUserManager.deletePhoto(photoIndex)
                .showingHud(isCancellable = false)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe ({
                    analyticsManager.trackEvent(AnalyticsEvents.changePhotosEvent(true))
                    userLiveData.value = it
                }, defaultErrorHandler)
    }

    /**
     * Uploads the bitmap for the given photo index. On success it tracks a photo-change event
     * with false and stores the returned user.
     */
    fun uploadProfilePic(image: Bitmap, photoIndex: Int) {
        disposables += currentUserManager.uploadPhoto(image, photoIndex)
                .showingHud(isCancellable = false)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    analyticsManager.trackEvent(AnalyticsEvents.changePhotosEvent(false))
                    userLiveData.value = it
                }, defaultErrorHandler)
    }

    /**
     * Does nothing when there is no session user or when name or screen name is null. The change
     * flags are computed before those checks.
     */
    fun saveProfile(name: String?, screenName: String?, aboutMe: String?) {
        sessionManager.currentUser?.let {
            val isFirstTime = !it.profileSaved
            // Blank stored values count as unset
            val nameChanged = it.name.takeIf { value -> !value.isNullOrBlank() } != name
            // For example, a stored null and a submitted "" counts as changed. A stored "  " and a
            // submitted null does not count as changed.
            val screenNameChanged = it.screenName.takeIf { value -> !value.isNullOrBlank() } != screenName
            val aboutMeChanged = it.aboutMe.takeIf { value -> !value.isNullOrBlank() } != aboutMe
            if (name == null) return
            if (screenName == null) return

            // A null aboutMe is sent as an empty string. The date of birth may be null.
            disposables += currentUserManager.saveProfile(name, screenName, aboutMe ?: "", dateOfBirthLiveData.value)
                    .showingHud(isCancellable = false)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe ({
                        // The analytics event fires only if at least one field differs. savedEvent
                        // is emitted whether or not anything changed.
                        if (nameChanged ||
                                screenNameChanged ||
                                aboutMeChanged ||
                                dateChanged) {
                            analyticsManager.trackEvent(AnalyticsEvents.changeProfileEvent(
                                    initial = isFirstTime,
                                    changedName =  nameChanged,
                                    changedScreenName = screenNameChanged,
                                    changedAboutMe = aboutMeChanged,
                                    changedBirthdate = dateChanged
                            ))
                        }
                        savedEvent.emit()
                    }, defaultErrorHandler)
        }
    }
}
