/*
 * Stand-in for com.google.firebase.iid.FirebaseInstanceId. The served firebase-iid (19.0.0, pulled in by
 * firebase-analytics) gets its token from the Firebase push server, which these machines cannot reach, and
 * the served versions no longer hold FirebaseInstanceIdService. This one hands out a token made once per
 * install and kept in SharedPreferences. Like the served class it belongs to a FirebaseApp, whose
 * application context it uses. Only the calls the app makes are written.
 */
package com.google.firebase.iid

import android.content.Context
import android.content.Intent
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.firebase.FirebaseApp
import java.util.UUID

class FirebaseInstanceId private constructor(private val app: FirebaseApp) {

    private val preferences = app.applicationContext.getSharedPreferences(
        "com.google.android.gms.appid-" + app.name, Context.MODE_PRIVATE)

    /**
     * The push token of this install, made on first use; the app's FirebaseInstanceIdService is
     * then told of the new token.
     */
    val token: String?
        @Synchronized get() = preferences.getString(KEY_TOKEN, null)
            ?: UUID.randomUUID().toString().replace("-", "").also {
                preferences.edit().putString(KEY_TOKEN, it).apply()
                val context = app.applicationContext
                val refresh = Intent(FirebaseInstanceIdService.ACTION_TOKEN_REFRESH).setPackage(context.packageName)
                if (context.packageManager.queryIntentServices(refresh, 0).isNotEmpty()) {
                    context.startService(refresh)
                }
            }

    /** A task that is already done, holding this install's token. */
    val instanceId: Task<InstanceIdResult>
        get() {
            val result = token
            return Tasks.forResult(object : InstanceIdResult {
                override val token: String? = result
            })
        }

    companion object {
        private const val KEY_TOKEN = "token"
        private val instances = HashMap<String, FirebaseInstanceId>()

        /** The instance of the default FirebaseApp; it fails as FirebaseApp does when that app is not initialized. */
        @JvmStatic
        fun getInstance(): FirebaseInstanceId = getInstance(FirebaseApp.getInstance())

        @JvmStatic
        fun getInstance(app: FirebaseApp): FirebaseInstanceId = synchronized(instances) {
            instances.getOrPut(app.name) { FirebaseInstanceId(app) }
        }
    }
}
