/*
 * Turns a JSON push payload about a correction to a chat message into an in-app banner and a
 * system notification that opens that chat. isEnabled must run first: it parses the payload,
 * passes the result to ChatsManager and caches it in the notification field.
 * createInAppNotification and prepareNotification both rebuild the banner data from that cached
 * value. While the value is null, both return an error Single, so calling them before isEnabled,
 * or after a failed parse, never yields a notification.
 */
package com.braverix.braverix.v2.logic.manager.push

import android.content.Context
import android.provider.Settings
import android.support.v4.app.NotificationCompat
import com.fasterxml.jackson.core.type.TypeReference
import com.fasterxml.jackson.databind.ObjectMapper
import com.braverix.braverix.v2.R
import com.braverix.braverix.v2.logic.manager.ChatsManager
import com.braverix.braverix.v2.model.CannotParsePushNotificationException
import com.braverix.braverix.v2.model.Navigation
import com.braverix.braverix.v2.model.api.normalized
import com.braverix.braverix.v2.model.notification.ChatMessageCorrectionNotification
import com.braverix.braverix.v2.util.appResources
import com.braverix.braverix.v2.util.glide.getResourceUri
import io.reactivex.Single
import java.util.NoSuchElementException
import timber.log.Timber

class ChatMessageCorrectionNotificationHandler(
    val notificationContent: String,
    private val objectMapper: ObjectMapper,
    private val chatsManager: ChatsManager
): NotificationHandler {
    /**
     * Stays null until isEnabled parses successfully, and is set back to null whenever a later
     * parse or store throws.
     */
    private var notification:ChatMessageCorrectionNotification? = null

    private fun buildInAppNotification():NewChatCorrectionInAppNotification? {
        val notification = notification ?: return null
        // The sender name falls back from screen name to user name to the generic user string, so
        // a payload with neither still gets a title.
        val senderName = notification.userScreenName ?: notification.userName ?: appResources.getString(R.string.user)
        val notificationTitle = appResources.getString(R.string.notif_user_sent_correction, senderName)
        val notificationContent = notification.correction.content ?: ""
        // A missing profile photo is replaced by the URI of a bundled placeholder drawable, so the
        // thumbnail is never null.
        val notificationThumbnail = notification.userProfilePhoto?.normalized() ?: appResources.getResourceUri(R.drawable.placeholder_hi_solid).toString()
        val chatId = notification.groupId
        val action = Navigation.chatRoom(chatId)
        return NewChatCorrectionInAppNotification(
            chatId = notification.groupId,
            senderId = notification.userId,
            senderName = senderName,
            title = notificationTitle,
            content = notificationContent,
            thumbnail = notificationThumbnail,
            action = action
        )
    }

    override fun createInAppNotification(context: Context): Single<NewChatCorrectionInAppNotification> {
        // A null from buildInAppNotification, meaning nothing was parsed, becomes a
        // NoSuchElementException error rather than an empty Single.
        return buildInAppNotification()?.let { Single.just(it) } ?: Single.error(NoSuchElementException())
    }

    override fun isEnabled(): Boolean {
        // Each call parses the payload again and passes the correction to storeReceivedCorrection
        // again.
        notification = try {
            val notification = objectMapper.readValue<ChatMessageCorrectionNotification>(notificationContent, object : TypeReference<ChatMessageCorrectionNotification>() {})
            chatsManager.storeReceivedCorrection(notification)
            notification
        } catch (e:Throwable) {
            Timber.e(e)
            null
        }
        return notification != null
    }

    override fun prepareNotification(context: Context): Single<PreparedNotification> {
        // a correction notification does not have any action items

        val notification = buildInAppNotification() ?: return Single.error(CannotParsePushNotificationException(notificationContent))



        // The builder is assembled only after the icon Single emits, and the emitted value becomes
        // the large icon.
        return loadNotificationIcon(context, notification.thumbnail)
                .flatMap {
                    val resultPendingIntent = chatPendingIntent(context, notification, notification.chatId)

                    val builder = NotificationCompat.Builder(context, "nc_other")
                            .setContentTitle(notification.title)
                            .setContentText(notification.content)
                            .setSmallIcon(R.drawable.braverix_notification)
                            .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                            .setCategory(NotificationCompat.CATEGORY_STATUS)
                            .setSound(Settings.System.DEFAULT_NOTIFICATION_URI)
                            .setLargeIcon(it)
                            .setContentIntent(resultPendingIntent)
                            .setAutoCancel(true)
                    // The result is keyed by the chat id, which is the group id of the corrected
                    // message.
                    Single.just(PreparedNotification(notification.chatId, 2, builder.build()))
                }
    }
}
