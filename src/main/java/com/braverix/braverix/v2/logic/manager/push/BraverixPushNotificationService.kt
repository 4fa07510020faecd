/*
 * Receives Firebase push messages and new registration tokens. A message whose data code is
 * "ntfCommentPosted" is rebroadcast through broadcastDataPayload. Every other message goes to the
 * injected PushNotificationManager. A new token calls registerPushToken, and the subscription is
 * kept so that onDestroy can dispose it.
 */
package com.braverix.braverix.v2.logic.manager.push

import com.braverix.braverix.v2.service.IdmFirebaseMessagingService.Companion.broadcastDataPayload
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import io.reactivex.disposables.Disposable
import org.koin.android.ext.android.inject
import timber.log.Timber

class BraverixPushNotificationService: FirebaseMessagingService() {

    /**
     * Resolved lazily through Koin, so the manager is fetched only when a message or token first
     * uses it.
     */
    private val notificationsManager: PushNotificationManager by inject()
    private var tokenSubscription: Disposable? = null

    override fun onMessageReceived(message: RemoteMessage) {
        // The manager has no handler for comments; they go out as the legacy service's broadcast.
        if (message.data["code"] == "ntfCommentPosted") broadcastDataPayload(message.data) else
        notificationsManager.handleRemoteMessage(message)
    }

    override fun onNewToken(token: String) {
        Timber.d("Received new token: $token")
        tokenSubscription = notificationsManager
                .registerPushToken()
                .subscribe({
                    Timber.d("Registered new push token")
                }, {
                    Timber.e(it)
                })

    }

    override fun onDestroy() {
        super.onDestroy()
        tokenSubscription?.dispose()
        tokenSubscription = null
    }

}
