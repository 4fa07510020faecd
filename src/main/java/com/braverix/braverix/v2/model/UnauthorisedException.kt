/*
 * ServiceError subtype requiring all four arguments; a null message yields the generic error text.
 */
package com.braverix.braverix.v2.model

import com.braverix.braverix.v2.model.api.ApiErrorResponse

class UnauthorisedException(
    response: ApiErrorResponse?,
    code: Int?,
    original: Throwable?,
    message: Text?
) : ServiceError(response, code, original, message)
