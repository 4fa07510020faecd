/*
 * Logs the Firebase instance ID token each time it is refreshed; nothing else is done with it.
 */
package com.braverix.braverix.v2.service

import com.google.firebase.iid.FirebaseInstanceId
import com.google.firebase.iid.FirebaseInstanceIdService

import timber.log.Timber

class IdmFirebaseInstanceIDService : FirebaseInstanceIdService() {

    override fun onTokenRefresh() {

        val refreshedToken = FirebaseInstanceId.getInstance().token!!

        Timber.d("Refreshed token: %s", refreshedToken)
    }
}
