/*
 * Holds one validation error's message, name, properties, kind, path and value, each of which may
 * be null.
 */
package com.braverix.braverix.v2.model.api

data class ValidationError(
        val message: String?,
        val name: String?,
        val properties: ValidationErrorProperties?,
        val kind: String?,
        val path: String?,
        val value: String?
)
