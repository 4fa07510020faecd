/*
 * Stand-in for com.facebook.FacebookActivity, the Facebook SDK's sign-in activity (see
 * com/facebook/login/LoginManager.kt for why the SDK is stood in for). The Facebook service cannot be
 * reached here, so it answers at once, RESULT_OK, with the access token of the stand-in account, which
 * the backend stand-in's Graph API knows, granting every permission asked. It must be declared in the
 * manifest.
 */
package com.facebook

import android.app.Activity
import android.content.Intent
import android.os.Bundle

class FacebookActivity : Activity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val asked = intent.getStringArrayListExtra(EXTRA_PERMISSIONS) ?: arrayListOf()
        setResult(RESULT_OK, Intent()
            .putExtra(EXTRA_TOKEN, ACCOUNT_TOKEN)
            .putExtra(EXTRA_USER_ID, ACCOUNT_USER_ID)
            .putStringArrayListExtra(EXTRA_GRANTED_PERMISSIONS, asked))
        finish()
    }

    companion object {
        /** Asked permissions, in the starting intent. */
        const val EXTRA_PERMISSIONS = "com.facebook.permissions"
        /** The answer's access token, its user id and the permissions it grants. */
        const val EXTRA_TOKEN = "com.facebook.token"
        const val EXTRA_USER_ID = "com.facebook.user_id"
        const val EXTRA_GRANTED_PERMISSIONS = "com.facebook.granted_permissions"
        /** An answer that carries this message is a failed login. */
        const val EXTRA_ERROR_MESSAGE = "com.facebook.error_message"

        /** The stand-in account. */
        const val ACCOUNT_TOKEN = "standin-facebook-token"
        const val ACCOUNT_USER_ID = "100000000000001"
    }
}
