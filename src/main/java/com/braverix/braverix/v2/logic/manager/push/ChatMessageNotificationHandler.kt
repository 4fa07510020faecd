/*
 * Turns a chat-message push payload, a JSON string, into an in-app notification and a system
 * notification. isEnabled must be called first: it parses the payload with Jackson and caches the
 * result in the notification field, which both builders read. Without that cached value,
 * createInAppNotification and prepareNotification return errors. Both builders start from
 * buildInAppNotification. prepareNotification also loads the sender's picture and wires an intent
 * that opens the chat and a reply action.
 */
package com.braverix.braverix.v2.logic.manager.push

import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.provider.Settings
import android.support.v4.app.NotificationCompat
import android.support.v4.app.RemoteInput
import com.fasterxml.jackson.core.type.TypeReference
import com.fasterxml.jackson.databind.ObjectMapper
import com.braverix.braverix.v2.R
import com.braverix.braverix.v2.logic.manager.ChatsManager
import com.braverix.braverix.v2.model.CannotParsePushNotificationException
import com.braverix.braverix.v2.model.Navigation
import com.braverix.braverix.v2.model.api.normalized
import com.braverix.braverix.v2.model.notification.ChatMessageNotification
import com.braverix.braverix.v2.util.appResources
import com.braverix.braverix.v2.util.glide.getResourceUri
import io.reactivex.Single
import java.util.NoSuchElementException
import timber.log.Timber

/**
 * A new chat message: the twin of ChatMessageCorrectionNotificationHandler. Its system notification
 * goes to the chat channel under the group id as tag and id 1, with a reply action answered by
 * QuickReplyBroadcastReceiver.
 */
class ChatMessageNotificationHandler(
    val notificationContent: String,
    private val objectMapper: ObjectMapper,
    private val chatsManager: ChatsManager
): NotificationHandler {
    /**
     * Null until isEnabled parses successfully. Each isEnabled call parses again and overwrites
     * this, and a failed parse sets it back to null.
     */
    private var notification: ChatMessageNotification? = null

    private fun buildInAppNotification(): NewChatMessageInAppNotification? {
        // Copied to a local so the null check still holds for the rest of the method even though
        // the field is a var.
        val notification = notification ?: return null
        // The screen name is preferred, then the user name, then a generic label.
        val senderName = notification.userScreenName ?: notification.userName ?: appResources.getString(R.string.user)
        // A missing profile photo falls back to the bundled placeholder's resource URI, so the
        // thumbnail is never null.
        val notificationThumbnail = notification.userProfilePhoto?.normalized() ?: appResources.getResourceUri(R.drawable.placeholder_hi_solid).toString()
        // groupName stays null and the title repeats the sender name. A null message body becomes
        // an empty string, because content is non-null in this type.
        return NewChatMessageInAppNotification(
            chatId = notification.groupId,
            senderId = notification.userId,
            groupName = null,
            senderName = senderName,
            title = senderName,
            content = notification.content ?: "",
            thumbnail = notificationThumbnail,
            action = Navigation.chatRoom(notification.groupId)
        )
    }

    override fun createInAppNotification(context: Context): Single<NewChatMessageInAppNotification> {
        // With no parsed payload this fails with NoSuchElementException, whereas
        // prepareNotification fails with CannotParsePushNotificationException carrying the raw
        // content.
        return buildInAppNotification()?.let { Single.just(it) } ?: Single.error(NoSuchElementException())
    }

    override fun isEnabled(): Boolean {
        // Parses the payload and caches it for the builders below, so it must run first.
        notification = try {
            objectMapper.readValue<ChatMessageNotification>(notificationContent, object : TypeReference<ChatMessageNotification>() {})
        } catch (e: Throwable) {
            // Any parse failure, including malformed JSON, is logged and leaves the handler
            // disabled instead of propagating.
            Timber.e(e)
            null
        }
        return notification != null
    }

    override fun prepareNotification(context: Context): Single<PreparedNotification> {
        val notification = buildInAppNotification() ?: return Single.error(CannotParsePushNotificationException(notificationContent))

        // loadNotificationIcon replaces load errors with the placeholder bitmap, so the chain
        // reaches flatMap even when the photo cannot be fetched.
        return loadNotificationIcon(context, notification.thumbnail)
                .flatMap {
                    val resultPendingIntent = chatPendingIntent(context, notification, notification.chatId) {
                        // Lets the opened chat screen tell that it was launched from this
                        // notification.
                        putExtra(EXTRA_FROM_NOTIFICATION, true)
                    }

                    // The reply typed into the notification goes to QuickReplyBroadcastReceiver,
                    // which reads it under the key and sends it to the group in the extra.
                    val replyIntent = Intent(context, QuickReplyBroadcastReceiver::class.java)
                    // The chat id in the data URI keeps reply intents for different chats
                    // distinct. Without it, FLAG_UPDATE_CURRENT with request code 0 would make
                    // them share one pending intent carrying the last group id.
                    replyIntent.setDataAndNormalize(Uri.fromParts("braverix", "reply", notification.chatId))
                    replyIntent.putExtra(EXTRA_GROUP_ID, notification.chatId)
                    val replyPendingIntent = PendingIntent.getBroadcast(context, 0, replyIntent, PendingIntent.FLAG_UPDATE_CURRENT)
                    val replyLabel = appResources.getString(R.string.send)
                    val remoteInput = RemoteInput.Builder(KEY_TEXT_REPLY)
                            .setLabel(replyLabel)
                            .build()
                    val replyAction = NotificationCompat.Action.Builder(R.drawable.braverix_notification, replyLabel, replyPendingIntent)
                            .addRemoteInput(remoteInput)
                            .build()

                    // nc_chat_message is a notification channel id, and on Android 8 and later a
                    // channel with this id must already exist for the notification to appear.
                    val builder = NotificationCompat.Builder(context, "nc_chat_message")
                            .setContentTitle(notification.title)
                            .setContentText(notification.content)
                            .setSmallIcon(R.drawable.braverix_notification)
                            .setPriority(NotificationCompat.PRIORITY_HIGH)
                            .setCategory(NotificationCompat.CATEGORY_MESSAGE)
                            .setSound(Settings.System.DEFAULT_NOTIFICATION_URI)
                            .setLargeIcon(it)
                            .setContentIntent(resultPendingIntent)
                            .addAction(replyAction)
                            .setAutoCancel(true)
                    // The tag is the chat id and the id is fixed at 1. When posted under these, a
                    // newer message in the same chat replaces the earlier notification instead of
                    // stacking.
                    Single.just(PreparedNotification(notification.chatId, 1, builder.build()))
                }
    }

    companion object {
        // Read by QuickReplyBroadcastReceiver and ChatRoomActivity.
        const val KEY_TEXT_REPLY = "key_text_reply"
        const val EXTRA_GROUP_ID = "group_id"
        const val EXTRA_FROM_NOTIFICATION = "com.braverix.braverix.v2.EXTRA_FROM_NOTIFICATION"
    }
}
