/*
 * Models a user as read from JSON and derives display and completeness values from it. Photo
 * fields are stored raw in private underscored properties and exposed through getters that pass
 * them through normalized, so callers see full URLs. The with… extensions rebuild the user with
 * copy from partial update responses. Because copy builds a new instance, the lazy and
 * constructor-computed values are worked out again for it. missingUserData drives
 * platformAccessAllowed, and derived values are marked JsonIgnore so they are not written back.
 */
package com.braverix.braverix.v2.model.api

import com.braverix.braverix.v2.R
import com.braverix.braverix.v2.logic.api.SavedLanguagesResponse
import com.braverix.braverix.v2.logic.api.SavedPhotosResponse
import com.braverix.braverix.v2.logic.api.UpdatedProfileResponse
import com.braverix.braverix.v2.util.appResources
import com.fasterxml.jackson.annotation.JsonIgnore
import com.fasterxml.jackson.annotation.JsonProperty
import com.braverix.braverix.v2.Constants
import com.braverix.braverix.v2.util.yearsUntilToday
import org.threeten.bp.LocalDate
import java.util.Date

// Blank paths become null; relative paths are resolved against the image base URL.
fun String.normalized(): String? = when {
    this.isBlank() -> null
    // Any value starting with http, including https URLs, is returned unchanged.
    this.startsWith("http") -> this
    else -> {
        val baseUrl = appResources.getString(R.string.image_base_url)
        // Only one leading slash is removed, and no separator is added. So "/img/a.jpg" becomes
        // the base URL string followed directly by "img/a.jpg".
        val fragment = if (this.startsWith("/")) this.substring(1) else this
        baseUrl + fragment
    }
}

/**
 * Returns a new user with both language lists taken from the save response; every other field is
 * kept.
 */
fun User.withUpdatedLanguages(updatedPart: SavedLanguagesResponse) =
        copy(
                languagesLearning = updatedPart.languagesLearning,
                languagesSpoken = updatedPart.languagesSpoken
        )

/**
 * Copies the response's name, screen name, birth date and about text over the current ones,
 * whatever their values.
 */
fun User.withUpdatedProfile(updatedPart: UpdatedProfileResponse) =
        copy(
                name = updatedPart.name,
                screenName = updatedPart.screenName,
                dateOfBirth = updatedPart.dateOfBirth,
                aboutMe = updatedPart.meAbout
        )

/**
 * Replaces the raw profile picture and all six raw photo paths at once; the getters normalize them
 * on each read.
 */
fun User.withUpdatedPhotos(updatedPart: SavedPhotosResponse) =
        copy(
                _profilePic = updatedPart.profilePic,
                _photo1 = updatedPart.photo1,
                _photo2 = updatedPart.photo2,
                _photo3 = updatedPart.photo3,
                _photo4 = updatedPart.photo4,
                _photo5 = updatedPart.photo5,
                _photo6 = updatedPart.photo6
        )

/**
 * Sets the raw verification status that isVerified, isUnverified and isPendingVerification read as
 * 1, 0 and 2.
 */
fun User.withUpdatedVerificationFlags(status: Int) =
        copy(
                verificationStatus = status
        )

data class User(
@JsonProperty("_id") val id: String,
val name: String?,
val screenName: String?,
val email: String?,
val username: String?,
val dateOfBirth: LocalDate?,
@JsonProperty("profile_pic") private val _profilePic: String?,
@JsonProperty("is_profile_pic_animated") val isProfilePicAnimated: Boolean = false,
@JsonProperty("is_verified") val verificationStatus: Int = 0,
@JsonProperty("photo1") private val _photo1: String?,
@JsonProperty("photo2") private val _photo2: String?,
@JsonProperty("photo3") private val _photo3: String?,
@JsonProperty("photo4") private val _photo4: String?,
@JsonProperty("photo5") private val _photo5: String?,
@JsonProperty("photo6") private val _photo6: String?,
val city: String?,
val country: String?,
@JsonProperty("me_about") val aboutMe: String?,
@JsonProperty("lastknown_location") val lastKnownLocation: GeoPoint?,
val virtualLocation: String?,
val languagesLearning: List<UserLanguageBasic>,
val languagesSpoken: List<UserLanguageBasic>,
val facebookInterests: List<FacebookInterest>?,
@JsonProperty("has_setup_profile") val profileSaved: Boolean = false,
val completeSignup: Date?,
@JsonProperty("lastactive") val lastActive: Date?,
@JsonProperty("token") val accessToken: String?
) {

    // Computed once at construction: true only when the user both learns and speaks at least one
    // language.
    @get:JsonIgnore
    val languagesSaved: Boolean = languagesLearning.size > 0 && languagesSpoken.size > 0

    // Checks photo1 rather than profilePic, and needs either a screen name or a name. A user with
    // photo1 and only a name counts as complete.
    @get:JsonIgnore
    val personalInfoComplete: Boolean =
        !photo1.isNullOrBlank() && (!screenName.isNullOrBlank() || !name.isNullOrBlank())

    // Built on first access and then cached, listing absent segments in the order Photo, Name,
    // Screename, Languages. A blank raw profile picture normalizes to null and adds Photo even
    // when photo1 is set. A null one instead falls back to photo1.
    @get:JsonIgnore
    val missingUserData: List<RequiredUserDataSegment> by lazy {
        arrayListOf<RequiredUserDataSegment>().apply {
            if (profilePic == null) add(RequiredUserDataSegment.Photo)
            if (name.isNullOrBlank()) add(RequiredUserDataSegment.Name)
            if (screenName.isNullOrBlank()) add(RequiredUserDataSegment.Screename)
            if (!languagesSaved) add(RequiredUserDataSegment.Languages)
        }
    }

    @get:JsonIgnore
    val locationForDisplay: String by lazy {
        // Skips null or blank parts. City Lisbon and country Portugal give "Lisbon, Portugal";
        // only a country gives just the country; neither gives an empty string.
        listOf(city, country).filterNot { it.isNullOrBlank() }.joinToString(", ")
    }

    @get:JsonIgnore
    val nameForDisplay: String by lazy {
        "${screenName ?: name ?: ""}${age?.takeIf { it > 0 }?.let { ", $it" }.orEmpty()}"
    }

    // When the raw profile picture is null, profilePic equals photo1, and distinct drops that
    // duplicate. Null slots are removed, and the order runs from the profile picture through
    // photo6.
    @get:JsonIgnore
    val allPhotos: List<String>
            by lazy { listOf(profilePic, photo1, photo2, photo3, photo4, photo5, photo6).filterNotNull().distinct() }

    @get:JsonIgnore
    val isPendingVerification: Boolean = verificationStatus == 2


    // Evaluated on every access against the current clock. A last activity within
    // Constants.timeoutMillis of now is Active, an older one is ActiveRecently carrying its date,
    // and no date is NotActive.
    @get:JsonIgnore
    val activeStatus: ActiveStatus
        get() = when {
            lastActive == null -> ActiveStatus.NotActive
            Date().time - lastActive.time <= Constants.timeoutMillis -> ActiveStatus.Active
            else -> ActiveStatus.ActiveRecently(lastActive)
        }

    @get:JsonIgnore
    val age: Int?
        get() {
            // Null when no birth date is known; otherwise the result of yearsUntilToday on the
            // birth date.
            return dateOfBirth?.yearsUntilToday()
        }

    // Each photo getter normalizes on every read, so a blank raw path reads as null and a relative
    // one as a full URL.
    val photo1: String?
        get() {
            return _photo1?.normalized()
        }

    val photo2: String?
        get() {
            return _photo2?.normalized()
        }

    val photo3: String?
        get() {
            return _photo3?.normalized()
        }

    val photo4: String?
        get() {
            return _photo4?.normalized()
        }

    val photo5: String?
        get() {
            return _photo5?.normalized()
        }

    val photo6: String?
        get() {
            return _photo6?.normalized()
        }


    // Access needs all four required segments present. Because missingUserData is cached, this
    // result stays fixed for a given instance.
    @get:JsonIgnore
    val platformAccessAllowed: Boolean
        get() = missingUserData.isEmpty()

    @get:JsonIgnore
    val preferredLanguage: UserLanguageBasic?
        get() {
            // The first spoken language counts as preferred; an empty list yields null.
            return languagesSpoken.firstOrNull()
        }

    val profilePic: String?
        get() {
            // A missing profile_pic falls back to photo1.
            return (_profilePic ?: photo1)?.normalized()
        }

    // Status 1 is verified, 0 unverified and 2 pending; any other value makes all three checks
    // false.
    @get:JsonIgnore
    val isVerified: Boolean
        get() = verificationStatus == 1

    @get:JsonIgnore
    val isUnverified: Boolean
        get() = verificationStatus == 0


}
