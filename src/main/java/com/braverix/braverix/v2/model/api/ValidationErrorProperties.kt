/*
 * Holds one validation error's type, message, path and value, each a nullable string.
 */
package com.braverix.braverix.v2.model.api

data class ValidationErrorProperties(
        val type: String?,
        val message: String?,
        val path: String?,
        val value: String?)
