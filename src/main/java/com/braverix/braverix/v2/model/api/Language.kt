package com.braverix.braverix.v2.model.api

import com.braverix.braverix.v2.service.LanguageService

/**
 * Builds a user language with its descriptor, or null when the language service knows no such language
 */
fun UserLanguageWithDescriptor(languageService: LanguageService, name: String, level: LanguageLevel): UserLanguageWithDescriptor? {
    // A missing key gives null here, so no language is built without a descriptor.
    val descriptor = languageService.findByKey(name)

    return descriptor?.let {
        UserLanguageWithDescriptor(name, level, descriptor)
    }
}
