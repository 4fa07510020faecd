/*
 * Stand-in for com.facebook.FacebookSdk (Facebook Android SDK; see LoginManager.kt for why the SDK is
 * stood in for). It holds the application context, set by sdkInitialize, which FacebookInitProvider calls
 * at start-up as the SDK's own provider does.
 */
package com.facebook

import android.content.Context
import java.io.File

object FacebookSdk {

    @Volatile private var applicationContext: Context? = null

    @JvmStatic
    @Synchronized
    fun sdkInitialize(context: Context) {
        if (applicationContext == null) {
            applicationContext = context.applicationContext
        }
    }

    @JvmStatic
    fun getApplicationContext(): Context =
        applicationContext ?: throw FacebookException("The SDK has not been initialized, make sure to call FacebookSdk.sdkInitialize() first.")

    /** The directory the SDK caches in: the application's cache directory. */
    @JvmStatic
    fun getCacheDir(): File = getApplicationContext().cacheDir
}
