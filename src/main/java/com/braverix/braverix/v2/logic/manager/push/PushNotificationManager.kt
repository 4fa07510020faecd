/*
 * Manages push notifications for the signed-in user. onAppStart sends the Firebase token to the
 * backend when logged in and creates the Android notification channels. handleRemoteMessage picks
 * a handler from the message's "code" entry, then either emits an in-app notification when the app
 * is in the foreground or posts a system notification when it is not. clearGroupNotifications
 * removes a group's notifications and resets the launcher badge. The subscriptions started here
 * are kept in one shared CompositeDisposable.
 */
package com.braverix.braverix.v2.logic.manager.push

import android.app.NotificationChannel
import android.app.NotificationManager
import android.os.Build
import com.fasterxml.jackson.databind.ObjectMapper
import com.google.firebase.iid.FirebaseInstanceId
import com.google.firebase.messaging.RemoteMessage
import com.braverix.braverix.v2.IdmApplication
import com.braverix.braverix.v2.R
import com.braverix.braverix.v2.base.interfaces.ForegroundStatusProvider
import com.braverix.braverix.v2.logic.api.MyUserService
import com.braverix.braverix.v2.logic.api.RegisterPushTokenRequest
import com.braverix.braverix.v2.logic.manager.AnalyticsEvents
import com.braverix.braverix.v2.logic.manager.AnalyticsManager
import com.braverix.braverix.v2.logic.manager.ChatsManager
import com.braverix.braverix.v2.logic.manager.SessionManager
import com.braverix.braverix.v2.model.AppPreferences
import com.braverix.braverix.v2.model.CannotRegisterForPushException
import com.braverix.braverix.v2.util.appResources
import io.reactivex.Completable
import io.reactivex.Maybe
import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.PublishSubject
import me.leolin.shortcutbadger.ShortcutBadger
import timber.log.Timber

class PushNotificationManager(
    private val myUserService: MyUserService,
    private val appPreferences: AppPreferences,
    private val sessionManager: SessionManager,
    private val analyticsManager: AnalyticsManager,
    private val systemNotificationManager: NotificationManager,
    private val foregroundStatusProvider: ForegroundStatusProvider,
    private val chatsManager: ChatsManager,
    private val objectMapper: ObjectMapper
) {

    /**
     * A PublishSubject only reaches current subscribers, so an in-app notification emitted while
     * nobody observes is lost.
     */
    private val inAppSubject = PublishSubject.create<InAppNotification>()
    /**
     * Holds the subscriptions started by onAppStart and handleRemoteMessage so they stay
     * referenced after those methods return.
     */
    private val disposables = CompositeDisposable()

    /**
     * Exposed as a plain Observable so callers can observe the subject but cannot push into it.
     */
    val inAppNotifications: Observable<InAppNotification>
        get() = this.inAppSubject

    fun onAppStart() {
        // The token is only registered for a logged-in session, but channels are created either
        // way.
        if (sessionManager.isLoggedIn) {
            registerPushToken()
                .subscribe({
                }, {
                    Timber.e(it)
                })
                .addTo(this.disposables)
        }

        createNotificationChannels()
    }

    private fun createNotificationChannels() {
        // Notification channels exist only from API 26; on older versions this method does
        // nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Chat
            val chatChannel = NotificationChannel(
                "nc_chat_message",
                appResources.getText(R.string.notification_channel_chat),
                NotificationManager.IMPORTANCE_HIGH
            )
            chatChannel.description = appResources.getString(R.string.notification_channel_chat_description)
            // The chat channel uses high importance and shows a badge; an existing channel with
            // the same ID keeps its importance, and only its name and description are updated.
            chatChannel.setShowBadge(true)
            systemNotificationManager.createNotificationChannel(chatChannel)

            // Others
            val otherChannel = NotificationChannel(
                "nc_other",
                appResources.getString(R.string.notification_channel_others),
                NotificationManager.IMPORTANCE_LOW
            )
            // Other notifications use low importance and no badge.
            otherChannel.setShowBadge(false)
            otherChannel.description = appResources.getString(R.string.notification_channel_others_description)
            systemNotificationManager.createNotificationChannel(otherChannel)
        }
    }

    fun registerPushToken(): Completable {
        // Yields an error if the Firebase task failed or gave no token, completes without a
        // network call if the token equals the stored deviceToken, and otherwise emits the new
        // token.
        return Maybe.create<String> { emitter ->
            FirebaseInstanceId.getInstance().instanceId.addOnCompleteListener {
                if (!it.isSuccessful || !it.isComplete || it.result == null || it.result!!.token == null) {
                    emitter.onError(CannotRegisterForPushException())
                } else {
                    val token = it.result!!.token
                    if (token != appPreferences.deviceToken) {
                        emitter.onSuccess(token!!)
                    } else {
                        emitter.onComplete()
                    }
                }
            }
        }.flatMapCompletable { token ->
            myUserService.registerPushToken(RegisterPushTokenRequest(token))
                .subscribeOn(Schedulers.io())
                .doOnComplete { appPreferences.deviceToken = token }
        }
    }

    fun handleRemoteMessage(message: RemoteMessage) {
        Timber.d("Received remote message: ${message.data}")
        try {
            // Both the "object" and "code" entries are required; if either is missing, the
            // exception is caught below and the message is dropped.
            val objectData = message.data?.get("object") ?: throw IllegalStateException("No data payload present")
            val messageType = message.data?.get("code") ?: throw IllegalStateException("No message type defined")

            // An unknown code also throws and ends up in the outer catch.
            val handler = when(messageType) {
                "ntfMessagePosted" -> ChatMessageNotificationHandler(objectData, objectMapper, chatsManager)
                "ntfCorrectionPosted" -> ChatMessageCorrectionNotificationHandler(objectData, objectMapper, chatsManager)
                else -> throw IllegalStateException("Unsupported message type")
            }

            // A disabled handler means nothing is shown and no analytics event is sent.
            if (!handler.isEnabled()) {
                return
            }

            if (this.foregroundStatusProvider.isInForeground()) {
                this.analyticsManager.trackEvent(AnalyticsEvents.notificationForegroundEvent())

                handler.createInAppNotification(IdmApplication.instance)
                    .subscribe({
                        inAppSubject.onNext(it)
                    }, {
                        Timber.e(it)
                    })
                    .addTo(this.disposables)
            } else {
                handler.prepareNotification(IdmApplication.instance)
                    .subscribe({
                        // Track the receive event only when no notification of the same group is shown yet
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            // Counts shown notifications in the same group before posting. If one
                            // chat notification of that group is already visible, itemCount is 1
                            // and no receive event is sent, so only the first notification per
                            // group is tracked.
                            var itemCount = 0
                            for (item in this.systemNotificationManager.activeNotifications) {
                                if (item.notification.group == it.notification.group) {
                                    itemCount++
                                }
                            }

                            if (itemCount == 0) {
                                this.analyticsManager.trackEvent(AnalyticsEvents.notificationReceiveEvent())
                            }
                        } else {
                            // activeNotifications needs API 23, so on older versions every
                            // notification is tracked.
                            this.analyticsManager.trackEvent(AnalyticsEvents.notificationReceiveEvent())
                        }

                        // Posting with the same tag and ID replaces an existing notification
                        // rather than adding a new one.
                        this.systemNotificationManager.notify(
                            it.notificationTag,
                            it.notificationId,
                            it.notification
                        )

                    }, {
                        Timber.e(it, "Error when handling background notification")
                    })
                    .addTo(this.disposables)
            }
        } catch (ex: Exception) {
            // Only failures thrown synchronously reach this catch; errors inside the Rx chains go
            // to their own error callbacks.
            Timber.e(ex, "Error handling push notification")
        }
    }

    fun clearGroupNotifications(groupId: String): Completable {
        // Nothing runs until the returned Completable is subscribed. The unread count is fetched
        // first so the badge matches it after the group's notifications are removed.
        return chatsManager.getUnreadGroupCount().flatMapCompletable { unreadCount ->
            Completable.fromCallable {
                // Remove notification from system drawer if available
                this.systemNotificationManager.cancel(groupId, 1)
                // Notifications with IDs 1 and 2 under the group tag are cancelled; cancelling one
                // that isn't shown has no effect.
                this.systemNotificationManager.cancel(groupId, 2)

                // Update badges to show new count
                ShortcutBadger.applyCount(IdmApplication.instance, unreadCount)
            }
        }
    }

    companion object
}
