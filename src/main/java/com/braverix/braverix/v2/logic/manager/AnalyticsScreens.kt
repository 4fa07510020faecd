/*
 * Names the app's screens, grouped by onboarding and the you, people and chats sections. When one
 * of these strings is passed to trackActivityScreenView or trackFragmentScreenView, it serves as
 * the Firebase screen name and class override, and as the suffix of a Flurry event; welcome, for
 * example, is logged to Flurry as screen_view_welcome.
 */
package com.braverix.braverix.v2.logic.manager

object AnalyticsScreens {

    // onboarding
    val welcomeScreen = "welcome"
    val welcomeTutorialsScreen = "welcome_tutorials"
    val getStartedScreen = "get_started"
    val signInEmailScreen = "sign_in_email"
    val signUpEmailScreen = "sign_up_email"
    val locationAccessScreen = "location_access"

    // you nav
    val tabYouScreen = "tab_you"
    val myProfileScreen = "my_profile"
    val editProfileScreen = "edit_profile"
    val editLanguagesScreen = "edit_languages"
    val blockListScreen = "block_list"
    val privacyPolicyScreen = "privacy_policy"
    val termsOfUseScreen = "terms_of_use"
    val verificationScreen = "verification"
    val verificationFailedScreen = "verification_failed"
    val verificationInProgressScreen = "verification_in_progress"
    val verificationPhotoUploadScreen = "verification_photo_upload"

    // people nav
    val tabPeopleScreen = "tab_people"
    val locationsListScreen = "locations_list"
    val peopleNearbyScreen = "people_nearby"
    val peopleInLocationScreen = "people_in_location"
    /**
     * Being private, this name cannot be used outside this object.
     */
    private val otherUserProfileScreen = "other_user_profile"
    val writeCommentScreen = "write_comment"

    // chats nav
    val tabChatsScreen = "tab_chats"
    val chatroomScreen = "chatroom"

}
