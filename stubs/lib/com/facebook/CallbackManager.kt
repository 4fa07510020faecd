/*
 * Stand-in for com.facebook.CallbackManager (Facebook Android SDK; see LoginManager.kt for why the SDK is
 * stood in for). The activity that started a Facebook operation hands its activity results to it, and it
 * passes each one to the operation registered for its request code.
 */
package com.facebook

import android.content.Intent
import com.facebook.internal.CallbackManagerImpl

interface CallbackManager {

    /** Returns whether the result belonged to a registered Facebook operation. */
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?): Boolean

    object Factory {
        @JvmStatic
        fun create(): CallbackManager = CallbackManagerImpl()
    }
}
