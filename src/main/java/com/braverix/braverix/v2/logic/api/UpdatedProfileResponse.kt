/*
 * Profile fields returned after an update, where only dateOfBirth may be null.
 */
package com.braverix.braverix.v2.logic.api

import org.threeten.bp.LocalDate

data class UpdatedProfileResponse(
        val name: String,
        val screenName: String,
        val dateOfBirth: LocalDate?,
        val meAbout: String
)
