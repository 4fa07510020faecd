/*
 * OkHttp interceptor that logs each request before sending it and, after the response arrives,
 * logs method, URL, status code and elapsed seconds at debug level through Timber.
 */
package com.braverix.braverix.v2.util.network

import okhttp3.Interceptor
import okhttp3.Response
import org.threeten.bp.Duration
import org.threeten.bp.LocalDateTime
import timber.log.Timber
import java.io.IOException

class LoggingInterceptor : Interceptor {

    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {

        val startingTime = LocalDateTime.now()

        val request = chain.request()

        Timber.d("Will call ${request.method()}:${request.url()}")

        // An IOException here propagates, so the second log line is skipped.
        val response = chain.proceed(request)

        // Duration.seconds truncates, so a 900 ms call logs 0 s.
        val seconds = Duration.between(startingTime, LocalDateTime.now()).seconds

        Timber.d("Called: ${request.method()}:${request.url()}, response status: ${response.code()}, time: $seconds s")

        return response
    }
}
