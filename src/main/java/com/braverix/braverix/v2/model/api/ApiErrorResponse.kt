/*
 * Carries per-field validation errors and a token error; status defaults to false.
 */
package com.braverix.braverix.v2.model.api

data class ApiErrorResponse(
    val status: Boolean = false,
    val errors: Map<String, ValidationError>?,
    val token: TokenError?
)
