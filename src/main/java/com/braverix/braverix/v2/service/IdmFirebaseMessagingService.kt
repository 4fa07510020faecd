package com.braverix.braverix.v2.service

import android.content.Context
import android.content.Intent

import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage

import timber.log.Timber

class IdmFirebaseMessagingService : FirebaseMessagingService() {

    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        Timber.d("From: %s", remoteMessage.from)


        // Check if message contains a data payload.
        if (remoteMessage.data.isNotEmpty()) {
            Timber.d("Message data payload: %s", remoteMessage.data)
            broadcastDataPayload(remoteMessage.data)
        }

        // Check if message contains a notification payload.
        if (remoteMessage.notification != null) {
            val notification = remoteMessage.notification
            Timber.d("Message Notification Body: %s", notification!!.body)
        }

    }


    companion object {
    /**
     * Maps the payload's "code" to a broadcast action, sent to this app's package only, and passes
     * "object" on as the extra; unknown or missing codes send nothing. BraverixPushNotificationService
     * calls it for comments.
     */
    fun Context.broadcastDataPayload(data: Map<String, String>) {
        when (data["code"]) {
            "ntfCorrectionPosted" -> {
                val intent = Intent("com.braverix.braverix.v2.push.correction")
                intent.setPackage(packageName)
                // Null when the payload has no "object" key; receivers must allow for that.
                intent.putExtra("object", data["object"])
                sendBroadcast(intent)
            }
            "ntfCommentPosted" -> {
                val intent = Intent("com.braverix.braverix.v2.push.comment")
                intent.setPackage(packageName)
                intent.putExtra("object", data["object"])
                sendBroadcast(intent)
            }
            "ntfMessagePosted" -> {
                val intent = Intent("com.braverix.braverix.v2.push.message")
                intent.setPackage(packageName)
                intent.putExtra("object", data["object"])
                sendBroadcast(intent)
            }
            else -> {

            }

        }

    }

    }
}
