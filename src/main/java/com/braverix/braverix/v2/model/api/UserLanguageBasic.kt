/*
 * Holds a user language as its name and level. The name serves as the key when resolving it
 * through a LanguageService passed in by the caller.
 */
package com.braverix.braverix.v2.model.api

import com.braverix.braverix.v2.service.LanguageService

data class UserLanguageBasic(
    override val name: String,
    override val level: LanguageLevel,
) : UserLanguage {
    fun getLanguage(languageService: LanguageService): LanguageDescriptor? =
        languageService.findByKey(name)

    /**
     * Falls back to the raw name when the service has no match for it.
     */
    fun toDisplayString(languageService: LanguageService): String =
        languageService.findByKey(name)?.localizedName ?: name

    /**
     * Returns null when the service does not know the name.
     */
    fun withDescriptor(languageService: LanguageService): UserLanguageWithDescriptor? =
        getLanguage(languageService)?.let { UserLanguageWithDescriptor(name, level, it) }
}
