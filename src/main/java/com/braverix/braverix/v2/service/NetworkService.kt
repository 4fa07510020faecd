package com.braverix.braverix.v2.service

import com.android.volley.Request
import com.android.volley.VolleyError
import com.android.volley.toolbox.JsonObjectRequest
import com.braverix.braverix.v2.IdmApplication
import com.braverix.braverix.v2.R
import com.braverix.braverix.v2.base.interfaces.NetworkListener
import com.braverix.braverix.v2.logic.manager.SessionManager
import com.braverix.braverix.v2.util.appResources
import org.json.JSONObject
import org.koin.standalone.KoinComponent
import org.koin.standalone.inject

/**
 * JSON requests to the API through the Volley queue that IdmApplication owns.
 */
object NetworkService : KoinComponent {

    private val sessionManager: SessionManager by inject()

    /**
     * Posts [json] to [path] under the API base URL; with [auth], as the signed-in user.
     */
    fun sendPostRequest(path: String, json: JSONObject, listener: NetworkListener, auth: Boolean) {
        val url = appResources.getString(R.string.api_base_url).trimEnd('/') + path
        val request = object : JsonObjectRequest(Request.Method.POST, url, json,
                { listener.onSuccess(it) }, { listener.onError(it) }) {
            override fun getHeaders(): Map<String, String> {
                val headers = mutableMapOf("X_APP_ID" to "YOUR_APP_ID")
                sessionManager.accessToken?.takeIf { auth }?.let { headers["X_USERTOKEN"] = it }
                return headers
            }
        }
        IdmApplication.instance.addToRequestQueue(request)
    }

    /**
     * A connection problem when no answer came back, else the generic error text.
     */
    fun retrieveErrorMessage(error: VolleyError): String = appResources.getString(
            if (error.networkResponse == null) R.string.error_connection_problem else R.string.error_generic)
}
