/*
 * Passes each request down the OkHttp chain unchanged and returns the response from the rest of
 * the chain.
 */
package com.braverix.braverix.v2.util.network

import java.io.IOException
import okhttp3.Interceptor
import okhttp3.Response

class SignatureInterceptor(
        private val processLineBreaks: Boolean = false,
): Interceptor {

    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()

        return chain.proceed(request)
    }
}
