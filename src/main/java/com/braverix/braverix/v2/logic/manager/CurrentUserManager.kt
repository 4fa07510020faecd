/*
 * Keeps the session's cached current user in step with profile edits sent to the server. Each save
 * calls the user service on the IO scheduler and on success stores, via
 * SessionManager.setCurrentUser, the cached user merged with the response, or for location the
 * returned user itself. Profile, language and account-deletion calls throw at once when no user is
 * cached. Photo upload and deletion share one save path.
 */
package com.braverix.braverix.v2.logic.manager

import android.graphics.Bitmap
import android.location.Location
import com.braverix.braverix.v2.logic.api.MyUserService
import com.braverix.braverix.v2.logic.api.SaveLanguagesRequest
import com.braverix.braverix.v2.logic.api.SaveLocationRequest
import com.braverix.braverix.v2.logic.api.SaveProfileRequest
import com.braverix.braverix.v2.model.api.ApiResponse
import com.braverix.braverix.v2.model.api.User
import com.braverix.braverix.v2.model.api.UserLanguage
import com.braverix.braverix.v2.model.api.UserLanguageBasic
import com.braverix.braverix.v2.model.api.withUpdatedLanguages
import com.braverix.braverix.v2.model.api.withUpdatedPhotos
import com.braverix.braverix.v2.model.api.withUpdatedProfile
import com.braverix.braverix.v2.util.formatLocalDate
import io.reactivex.Completable
import io.reactivex.Single
import io.reactivex.schedulers.Schedulers
import org.threeten.bp.LocalDate

class CurrentUserManager(
		private val myUserService: MyUserService,
		internal val sessionManager: SessionManager,
		private val uploadManager: UploadManager
) {

	// pending flag, cleared when taken
	var reloadPending = false

	/**
	 * Returns the flag's value from before the call and resets it, so a true is seen by only one
	 * caller: true yields true, then false on the next call.
	 */
	fun takeReloadPending() = reloadPending.also {
		reloadPending = false
	}

	// Updates the current user profile field
	fun saveProfile(name: String, displayName: String, aboutMe: String, date: LocalDate?): Single<User> {
		val user = sessionManager.currentUser ?: throw IllegalStateException("User not logged in")
		// A null date is sent as an empty string rather than omitted.
		val request = SaveProfileRequest(name, displayName, date?.formatLocalDate().orEmpty(), aboutMe)
		return myUserService.saveProfile(request)
				.map { user.withUpdatedProfile(it.data) }
				.doOnSuccess { sessionManager.setCurrentUser(it) }
				.subscribeOn(Schedulers.io())
	}

	// Updates the current user languages field
	fun saveLanguages(spoken: List<UserLanguage>, learned: List<UserLanguage>): Completable {
		val user = sessionManager.currentUser ?: throw IllegalStateException("User not logged in")
		val speakingRequest = spoken.map { UserLanguageBasic(it.name, it.level) }
		val learningRequest = learned.map { UserLanguageBasic(it.name, it.level) }
		val request = SaveLanguagesRequest(speakingRequest, learningRequest)
		// The user captured above, not the session's value at response time, is merged with the
		// new languages.
		return myUserService.saveLanguages(request)
				.subscribeOn(Schedulers.io())
				.doOnSuccess { sessionManager.setCurrentUser(user.withUpdatedLanguages(it.data)) }
				.ignoreElement()
	}

	fun uploadPhoto(image: Bitmap, photoIndex: Int): Single<User> {
		return uploadManager.uploadImage(image)
				.flatMap { saveUploadedPhoto(it, photoIndex) }
	}

	// Removes the photo from the server
	fun deletePhoto(index: Int): Single<User> {
		// Sends an empty name for the slot through the same path as an upload.
		return saveUploadedPhoto("", index)
	}

	// Updates the server with the photo url at the specified photo index
	private fun saveUploadedPhoto(uploadedName: String, photoIndex: Int): Single<User> {
		// The field key is built from the index, e.g. index 2 gives the key photo2.
		val request = mapOf("photo$photoIndex" to uploadedName)
		return myUserService.saveUploadedImage(request)
				.map { response ->
					sessionManager.currentUser
							?.withUpdatedPhotos(response.data)
							?: throw IllegalStateException("User not logged in")
				}
				.doOnSuccess { sessionManager.setCurrentUser(it) }
				.subscribeOn(Schedulers.io())
	}

	// Saves the location to the server and updates the current user with the response
	fun saveLocation(location: Location): Completable {
		return myUserService
				.saveLocation(SaveLocationRequest(location.latitude.toString(), location.longitude.toString()))
				.subscribeOn(Schedulers.io())
				.map(ApiResponse<User>::data)
				.doAfterSuccess { sessionManager.setCurrentUser(it) }
				.ignoreElement()
	}

	// Calls the server to delete the current user account
	fun deleteAccount(): Completable {
		val userId = sessionManager.currentUser?.id ?: throw IllegalStateException("User not logged in")
		return myUserService.deleteAccount(userId)
				.subscribeOn(Schedulers.io())
	}

}
