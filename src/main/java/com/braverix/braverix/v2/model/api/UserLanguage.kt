/*
 * Common shape of a user language: a name and a proficiency level.
 */
package com.braverix.braverix.v2.model.api

interface UserLanguage {
    val name: String
    val level: LanguageLevel
}
