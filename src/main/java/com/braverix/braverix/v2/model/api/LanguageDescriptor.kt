package com.braverix.braverix.v2.model.api

/**
 * Represents the name and visual information related to a language
 */
class LanguageDescriptor(
        val key: String = "",
        val localizedName: String = "",
        var flag: Int,
        var code: String
)
