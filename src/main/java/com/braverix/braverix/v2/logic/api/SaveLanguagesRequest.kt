/*
 * Request body that sends the spoken and learning language lists together in one call.
 */
package com.braverix.braverix.v2.logic.api

import com.braverix.braverix.v2.model.api.UserLanguageBasic

data class SaveLanguagesRequest(
    val languagesSpoken: List<UserLanguageBasic>,
    val languagesLearning: List<UserLanguageBasic>
)
