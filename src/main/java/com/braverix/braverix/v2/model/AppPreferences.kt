/*
 * Typed app settings kept in a preference store named IdmApplication.TAG. The ObjectMapper is
 * passed to BasePreferences for object-valued entries such as the current user.
 */
package com.braverix.braverix.v2.model

import android.content.Context

import com.fasterxml.jackson.databind.ObjectMapper
import com.braverix.braverix.v2.IdmApplication
import com.braverix.braverix.v2.base.BasePreferences
import com.braverix.braverix.v2.model.api.User

class AppPreferences(context: Context, objectMapper: ObjectMapper) : BasePreferences(context, objectMapper, name = IdmApplication.TAG) {

    var accessToken by nullableStringPref()

    var deviceToken by nullableStringPref()

    var currentUser by dataObjectPref<User>()

    /**
     * The explicit key keeps the stored value tied to completed_swipe_tut, even if the property is
     * renamed.
     */
    var completedSwipeTutorial by booleanPref(prefKey ="completed_swipe_tut")

    var completedPeopleChatTutorial by booleanPref()

    var completedChatOptionsTutorial by booleanPref()

    var completedPeopleBrowseTutorial by booleanPref()

    /**
     * Reads true until something stores false.
     */
    var firstStart by booleanPref(defaultValue = true, synchronized = true)

    /**
     * Starts at 2 when nothing has been stored.
     */
    var conversationsToShowReviewPrompt by intPref(defaultValue = 2, synchronized = true)

    var reviewPerformed by booleanPref(synchronized = true)
}
