/*
 * Exception holding a nullable API error response and code; a null message falls back to the
 * generic error text.
 */
package com.braverix.braverix.v2.model

import com.braverix.braverix.v2.model.api.ApiErrorResponse

open class ServiceError(
    val response: ApiErrorResponse?,
    val code: Int?,
    original: Throwable?,
    message: Text?
) : BraverixException(original, message ?: genericErrorText)
