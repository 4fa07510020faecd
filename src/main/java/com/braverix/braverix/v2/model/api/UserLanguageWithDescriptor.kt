/*
 * Pairs a user language's name and level with its resolved descriptor.
 */
package com.braverix.braverix.v2.model.api

data class UserLanguageWithDescriptor(
    override val name: String,
    override val level: LanguageLevel,
    val descriptor: LanguageDescriptor,
) : UserLanguage
