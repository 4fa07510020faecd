/*
 * Stand-in for com.facebook.internal.CallbackManagerImpl (Facebook Android SDK; see LoginManager.kt for
 * why the SDK is stood in for): the CallbackManager that CallbackManager.Factory.create() makes.
 */
package com.facebook.internal

import android.content.Intent
import com.facebook.CallbackManager

class CallbackManagerImpl : CallbackManager {

    private val callbacks = HashMap<Int, (resultCode: Int, data: Intent?) -> Boolean>()

    /** Registers the handler of the results for [requestCode], replacing an earlier one. */
    fun registerCallback(requestCode: Int, callback: (resultCode: Int, data: Intent?) -> Boolean) {
        callbacks[requestCode] = callback
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?): Boolean =
        callbacks[requestCode]?.invoke(resultCode, data) ?: false
}
