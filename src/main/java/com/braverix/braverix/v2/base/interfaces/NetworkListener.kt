package com.braverix.braverix.v2.base.interfaces

import com.android.volley.VolleyError
import org.json.JSONObject

/**
 * Outcome of a NetworkService request, delivered on the main thread.
 */
interface NetworkListener {

    fun onSuccess(response: JSONObject)

    fun onError(error: VolleyError)
}
