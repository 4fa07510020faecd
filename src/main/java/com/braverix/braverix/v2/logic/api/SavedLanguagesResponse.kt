/*
 * Response that holds the spoken and learning lists along with a hasSetLanguages flag.
 */
package com.braverix.braverix.v2.logic.api

import com.braverix.braverix.v2.model.api.UserLanguageBasic

data class SavedLanguagesResponse(
    val languagesSpoken: List<UserLanguageBasic>,
    val languagesLearning: List<UserLanguageBasic>,
    val hasSetLanguages: Boolean
)
