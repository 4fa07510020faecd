/*
 * ServiceError subtype whose cause and message default to null, so ServiceError substitutes the
 * generic error text.
 */
package com.braverix.braverix.v2.model

import com.braverix.braverix.v2.model.api.ApiErrorResponse

class InvalidRequestError(
    response: ApiErrorResponse?,
    code: Int?,
    original: Throwable? = null,
    message: Text? = null
) : ServiceError(response, code, original, message)
