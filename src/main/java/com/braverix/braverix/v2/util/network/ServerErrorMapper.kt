/*
 * Turns any Throwable from a network call into one BraverixException subtype and logs it. HTTP
 * failures are sorted by status code. For 401, 400 to 404 and 500, the error body is parsed with
 * the Jackson ObjectMapper into ApiErrorResponse and turned into a localized Text message. I/O
 * failures become NetworkProblemException, and everything else becomes UnknownProblemException.
 */
package com.braverix.braverix.v2.util.network

import android.content.Context
import com.fasterxml.jackson.databind.ObjectMapper
import com.braverix.braverix.v2.R
import com.braverix.braverix.v2.model.BraverixException
import com.braverix.braverix.v2.model.InvalidRequestError
import com.braverix.braverix.v2.model.NetworkProblemException
import com.braverix.braverix.v2.model.Text
import com.braverix.braverix.v2.model.UnauthorisedException
import com.braverix.braverix.v2.model.UnknownProblemException
import com.braverix.braverix.v2.model.api.ApiErrorResponse
import java.io.IOException
import java.net.SocketTimeoutException
import retrofit2.HttpException
import timber.log.Timber

class ServerErrorMapper(private val objectMapper: ObjectMapper, private val context: Context) {

    fun toBraverixException(ex: Throwable): BraverixException {
        return when(ex){
            is HttpException -> {
                when {
                    // 401 is checked before the 400..404 range, so it yields UnauthorisedException
                    // rather than InvalidRequestError.
                    ex.code() == 401 -> {
                        val errorResponse = parseErrorResponse(ex)
                        UnauthorisedException(
                            response = errorResponse,
                            code = ex.code(),
                            original = ex,
                            message = errorResponse?.let { mapResponseToText(it) }
                        )
                    }
                    // For example, 403 or 500 gives InvalidRequestError, while 405 or 502 falls
                    // through to UnknownProblemException.
                    ex.code() in 400..404 || ex.code() == 500 -> {
                        val errorResponse = parseErrorResponse(ex)
                        InvalidRequestError(
                            response = errorResponse,
                            code = ex.code(),
                            original = ex,
                            message = errorResponse?.let { mapResponseToText(it) }
                        )
                    }
                    // A 503 is treated like a connectivity failure, and its body is not parsed.
                    ex.code() == 503 -> NetworkProblemException(ex)
                    else -> UnknownProblemException(original = ex)
                }
            }
            is IOException -> NetworkProblemException(ex)
            is SocketTimeoutException -> NetworkProblemException(ex)
            else -> UnknownProblemException(original = ex)
        }.also {
            // Runs after whichever branch chose the exception, and also returns that same
            // exception unchanged.
            Timber.w(it, "Got service error: ${it.errorMessage.asString()}")
        }
    }

    /**
     * The token key takes priority and a known key returns its string resource. An unknown key
     * falls through to the email check, and the generic message is the last fallback.
     */
    private fun mapResponseToText(response: ApiErrorResponse): Text {
        response.token?.key?.let {
            when(it) {
                "MDL_INV_SIGNATURE" -> Text(R.string.MDL_INV_SIGNATURE)
                "ERR_WRONG_PASSWORD" -> Text(R.string.ERR_WRONG_PASSWORD)
                "ERR_INVALID_USER" -> Text(R.string.ERR_INVALID_USER)
                "ERR_INVALID_PARAMS" -> Text(R.string.ERR_INVALID_PARAMS)
                else -> null
            }?.let { return it }
        }

        // A unique-constraint error on the email field gives the email-taken message.
        response.errors?.get("email")?.kind?.let {
            if (it == "unique")
                return Text(R.string.error_email_unique)
        }

        return Text(R.string.error_generic)
    }

    /**
     * Returns null when there is no error body or it cannot be read as ApiErrorResponse, which
     * leaves errorMessage null in the caller.
     */
    private fun parseErrorResponse(e: HttpException): ApiErrorResponse? {
        // The body can be read only once, so it is read into a local first.
        val body = e.response()?.errorBody()?.string()
        return if (body != null) {
            try {
                objectMapper.readValue(body, ApiErrorResponse::class.java)
            } catch (ignored: Throwable) {
                null
            }
        } else null
    }
}
