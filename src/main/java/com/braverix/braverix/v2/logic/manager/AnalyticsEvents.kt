/*
 * Builds each tracked AnalyticsEvent through factory functions that fix the event name and turn
 * their arguments into a params map. Callers pass the result to AnalyticsManager.trackEvent, which
 * sends the name and params to Flurry and Firebase. Events without arguments carry null params:
 * Flurry then gets an empty map and Firebase a null Bundle. Ints and Booleans stay typed in the
 * map until the manager converts them, so Ints reach Firebase as longs and Booleans as strings.
 */
package com.braverix.braverix.v2.logic.manager

import com.braverix.braverix.v2.model.api.CityLocation

/**
 * Holds the complete list of events this app tracks using Analytics.
 */
object AnalyticsEvents {

    /*
     * User events
     */

    fun firstAppOpenEvent(): AnalyticsEvent =
        AnalyticsEvent(name = "first_app_open")

    /**
     * isFacebook is sent as a string choice: true gives method "facebook" and false gives "email".
     */
    fun registerEvent(isFacebook: Boolean): AnalyticsEvent =
        AnalyticsEvent(
            name = "register",
            params = mapOf("method" to if (isFacebook) "facebook" else "email")
        )

    /**
     * Uses the same method mapping as registerEvent, so register and login can be compared by
     * method.
     */
    fun loginEvent(isFacebook: Boolean): AnalyticsEvent =
        AnalyticsEvent(
            name = "login",
            params = mapOf("method" to if (isFacebook) "facebook" else "email")
        )

    fun logOutEvent(): AnalyticsEvent =
        AnalyticsEvent(name = "log_out")

    fun forgotPasswordEvent(): AnalyticsEvent =
        AnalyticsEvent(name = "forgot_password")

    /**
     * All five flags are always sent, even when false. For example, initial = true with only
     * changedName = true arrives in Firebase as changed_name "true" and the other three as
     * "false", because toBundle stores Booleans as strings.
     */
    fun changeProfileEvent(
        initial: Boolean,
        changedName: Boolean,
        changedScreenName: Boolean,
        changedAboutMe: Boolean,
        changedBirthdate: Boolean
    ): AnalyticsEvent =
        AnalyticsEvent(
            name = "change_profile",
            params = mapOf(
                "initial" to initial,
                "changed_name" to changedName,
                "changed_screenName" to changedScreenName,
                "changed_birthdate" to changedBirthdate,
                "changed_aboutMe" to changedAboutMe
            )
        )

    fun changeLanguagesEvent(initial: Boolean): AnalyticsEvent =
        AnalyticsEvent(name = "change_languages", params = mapOf("initial" to initial))

    /**
     * isDelete yields only "delete" or "add" as change_type.
     */
    fun changePhotosEvent(isDelete: Boolean): AnalyticsEvent =
        AnalyticsEvent(
            name = "change_photos",
            params = mapOf("change_type" to if (isDelete) "delete" else "add")
        )

    /**
     * blocked holds the new state, so one event name covers both blocking and unblocking.
     */
    fun changeBlockedEvent(blocked: Boolean): AnalyticsEvent =
        AnalyticsEvent(name = "change_blocked", params = mapOf("blocked" to blocked))

    fun deleteAccountEvent(): AnalyticsEvent =
        AnalyticsEvent(name = "delete_account")

    fun locationGrantedEvent(): AnalyticsEvent =
        AnalyticsEvent(name = "location_granted")

    fun locationRefusedEvent(): AnalyticsEvent =
        AnalyticsEvent(name = "location_refused")

    fun verificationPhotoUploadEvent(): AnalyticsEvent =
        AnalyticsEvent(name = "verification_photo_upload")

    fun verificationPurchaseSuccessEvent(): AnalyticsEvent =
        AnalyticsEvent(name = "verification_purchase_success")

    fun verificationPurchaseFailEvent(): AnalyticsEvent =
        AnalyticsEvent(name = "verification_purchase_fail")

    fun writeCommentEvent(): AnalyticsEvent =
        AnalyticsEvent(name = "write_comment")

    fun showConversationSamplesEvent(): AnalyticsEvent =
        AnalyticsEvent(name = "show_conversation_samples")

    fun inviteFriendsEvent(): AnalyticsEvent =
        AnalyticsEvent(name = "invite_friends")

    /**
     * conversations reaches Firebase as a long and Flurry as a string; for example, 3 becomes 3L
     * and "3".
     */
    fun reviewPromptDisplayEvent(conversations: Int): AnalyticsEvent =
        AnalyticsEvent(
            name = "review_prompt_display",
            params = mapOf("conversations" to conversations)
        )

    /**
     * Uses the same conversations key as reviewPromptDisplayEvent, so display and action can be
     * compared per count.
     */
    fun reviewPromptActionEvent(conversations: Int): AnalyticsEvent =
        AnalyticsEvent(
            name = "review_prompt_action",
            params = mapOf("conversations" to conversations)
        )

    /*
     * People events
     */

    fun openLocationEvent(location: CityLocation): AnalyticsEvent =
        AnalyticsEvent(name = "open_location", params = mapOf("id" to location.id, "name" to location.name))

    fun swipeCardEvent(): AnalyticsEvent =
        AnalyticsEvent(name = "swipe_card")

    fun startChatEvent(fromSwipe: Boolean): AnalyticsEvent =
        AnalyticsEvent(name = "start_chat", params = mapOf("from_swipe" to fromSwipe))

    /*
     * Chat events
     */

    fun deleteConversationEvent(): AnalyticsEvent =
        AnalyticsEvent(name = "delete_conversation")

    fun leaveGroupConversationEvent(): AnalyticsEvent =
        AnalyticsEvent(name = "leave_group_conversation")

    /**
     * Both flags are always present, so all four combinations of starting_new and replying can be
     * told apart.
     */
    fun sendMessageEvent(startingNew: Boolean, replying: Boolean): AnalyticsEvent =
        AnalyticsEvent(
            name = "send_message",
            params = mapOf("starting_new" to startingNew, "replying" to replying)
        )

    /**
     * The language code is a String, so toBundle stores it unchanged with putString.
     */
    fun translateMessageEvent(toLanguageCode: String): AnalyticsEvent =
        AnalyticsEvent(name = "translate_message", params = mapOf("language_to" to toLanguageCode))

    fun chatMessageCorrectedEvent(): AnalyticsEvent =
        AnalyticsEvent(name = "chat_message_corrected")

    /**
     * numberOfUsers reaches Firebase as a long through toBundle.
     */
    fun inviteToGroupConversationEvent(numberOfUsers: Int): AnalyticsEvent =
        AnalyticsEvent(
            name = "invite_to_group_conversation",
            params = mapOf("number_of_users" to numberOfUsers)
        )

    /*
    * Notification events
    */

    fun notificationForegroundEvent(): AnalyticsEvent =
        AnalyticsEvent(name = "notification_foreground")

    fun notificationReceiveEvent(): AnalyticsEvent =
        AnalyticsEvent(name = "notification_receive")

    fun notificationOpenEvent(): AnalyticsEvent =
        AnalyticsEvent(name = "notification_open")
}
