/*
 * Navigation builds StartActivityRequest values for the app's screens, each pairing an activity
 * class with optional extras and intent flags. Screens that need an ID receive it in a
 * single-entry extras map, keyed by a constant on the target activity, so the receiving activity
 * reads the same key it defines. The main screen request is built once, on first use, and then
 * reused. Every other request is created fresh on each call.
 */
package com.braverix.braverix.v2.model

import android.content.Intent
import com.braverix.braverix.v2.base.StartActivityRequest
import com.braverix.braverix.v2.viewController.chat.ChatRoomActivity
import com.braverix.braverix.v2.viewController.chat.InvitePeopleActivity
import com.braverix.braverix.v2.viewController.main.TabsActivity
import com.braverix.braverix.v2.viewController.myprofile.BlockedUsersActivity
import com.braverix.braverix.v2.viewController.myprofile.PrivacyPolicyActivity
import com.braverix.braverix.v2.viewController.myprofile.TermsServiceActivity
import com.braverix.braverix.v2.viewController.myprofile.editprofile.EditProfileActivity
import com.braverix.braverix.v2.viewController.myprofile.languages.EditLanguagesActivity
import com.braverix.braverix.v2.viewController.myprofile.you.MyProfileActivity
import com.braverix.braverix.v2.viewController.people.userprofile.UserProfileActivity
import com.braverix.braverix.v2.viewController.verification.VerificationInProgressActivity

object Navigation {
    /**
     * CLEAR_TASK only takes effect together with NEW_TASK; combined, they empty the current task
     * so TabsActivity becomes its only activity.
     */
    val mainActivity by lazy {
        StartActivityRequest(TabsActivity::class.java, flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK)
    }

    fun myProfile() = StartActivityRequest(MyProfileActivity::class.java)
    /**
     * Screens without parameters pass no extras; this one needs the user ID under
     * UserProfileActivity.PARAM_USER_ID.
     */
    fun userProfile(userId: String) = StartActivityRequest(
        UserProfileActivity::class.java,
        mapOf(UserProfileActivity.PARAM_USER_ID to userId)
    )
    fun editMyProfile() = StartActivityRequest(EditProfileActivity::class.java)
    fun editLanguages() = StartActivityRequest(EditLanguagesActivity::class.java)
    fun termsAndConditions() = StartActivityRequest(TermsServiceActivity::class.java)
    fun privacyPolicy() = StartActivityRequest(PrivacyPolicyActivity::class.java)
    fun blockList() = StartActivityRequest(BlockedUsersActivity::class.java)
    /**
     * The same activity serves direct and group chat; which extra is present, userIdKey or
     * groupIdKey, decides the mode.
     */
    fun chatWithUser(userId: String) = StartActivityRequest(
        ChatRoomActivity::class.java,
        mapOf(ChatRoomActivity.userIdKey to userId)
    )
    fun chatRoom(groupId: String) = StartActivityRequest(
        ChatRoomActivity::class.java,
        mapOf(ChatRoomActivity.groupIdKey to groupId)
    )
    /**
     * The group ID travels under InvitePeopleActivity.groupIdExtra, a different constant from
     * ChatRoomActivity.groupIdKey.
     */
    fun invitePeople(groupId: String) = StartActivityRequest(
        InvitePeopleActivity::class.java,
        mapOf(InvitePeopleActivity.groupIdExtra to groupId)
    )
    /**
     * FLAG_ACTIVITY_CLEAR_TOP is set so that opening this screen drops any activities stacked above
     * an existing instance instead of adding another copy.
     */
    fun verificationInProgress() = StartActivityRequest(VerificationInProgressActivity::class.java, flags = Intent.FLAG_ACTIVITY_CLEAR_TOP)
}
