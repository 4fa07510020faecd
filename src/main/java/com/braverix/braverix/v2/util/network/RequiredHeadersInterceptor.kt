/*
 * OkHttp interceptor that sets the X_APP_ID header on every request, replacing any value already
 * present.
 */
package com.braverix.braverix.v2.util.network

import okhttp3.Interceptor
import okhttp3.Response

class RequiredHeadersInterceptor : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request().newBuilder().
            header("X_APP_ID", "YOUR_APP_ID")
            .build()
        return chain.proceed(request)
    }
}
