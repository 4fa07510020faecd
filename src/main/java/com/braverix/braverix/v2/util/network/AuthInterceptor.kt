/*
 * OkHttp interceptor that sets the X_USERTOKEN header to the session's access token when one
 * exists, and otherwise sends the request unchanged.
 */
package com.braverix.braverix.v2.util.network

import com.braverix.braverix.v2.logic.manager.SessionManager
import okhttp3.Interceptor
import okhttp3.Response

class AuthInterceptor(private val sessionManager: SessionManager) : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        // Read per request, so a token change applies to the next call.
        val token = sessionManager.accessToken
        if (token != null) {
            val authenticatedRequest = chain.request().newBuilder().
                header("X_USERTOKEN", token).build()
            return chain.proceed(authenticatedRequest) ?: chain.proceed(chain.request())
        }
        return chain.proceed(chain.request())
    }


}
