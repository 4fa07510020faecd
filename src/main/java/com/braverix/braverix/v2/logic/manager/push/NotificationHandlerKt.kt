@file:JvmName("NotificationHandlerKt")

package com.braverix.braverix.v2.logic.manager.push

import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.support.v4.app.Person
import android.support.v4.app.TaskStackBuilder
import android.support.v4.graphics.drawable.IconCompat
import com.braverix.braverix.v2.R
import com.braverix.braverix.v2.util.appResources
import com.braverix.braverix.v2.util.dpToPx
import com.braverix.braverix.v2.util.glide.loadBitmap
import com.braverix.braverix.v2.util.glide.toBitmap
import io.reactivex.Single

/**
 * Builds the sender shown on the notification, using the given bitmap as the avatar and senderName
 * as the label.
 */
fun buildSenderPerson(notification: InAppNotification, iconBmp: Bitmap) =
        Person.Builder()
                .setIcon(IconCompat.createWithBitmap(iconBmp))
                .setName(notification.senderName)
                .build()

/**
 * The picture at [thumbnail] in the notification size; the bundled placeholder when it cannot be
 * loaded.
 */
fun loadNotificationIcon(context: Context, thumbnail: String): Single<Bitmap> =
        loadBitmap(context, thumbnail, NotificationHandler.LARGE_ICON_SIZE_DP.dpToPx(), NotificationHandler.LARGE_ICON_SIZE_DP.dpToPx(), true)
                .onErrorReturnItem(appResources.getDrawable(R.drawable.placeholder_hi_solid, null).toBitmap())

/**
 * Opens the chat [chatId] through the notification's action; [configure] adds to the intent.
 * Putting the chat id into the intent data keeps intents for different chats distinct, so
 * FLAG_UPDATE_CURRENT does not merge their pending intents. The task stack builder gives the
 * pending intent a back stack, so leaving the chat returns into the app rather than exiting it.
 */
fun chatPendingIntent(context: Context, notification: InAppNotification, chatId: String,
                      configure: Intent.() -> Unit = {}): PendingIntent? {
    val intent = Intent(context, notification.action.activity)
    intent.setDataAndNormalize(Uri.fromParts("braverix", "conversation", chatId))
    notification.action.extrasStrings?.forEach { entry ->
        intent.putExtra(entry.key, entry.value)
    }
    intent.configure()
    return TaskStackBuilder.create(context).run {
        addNextIntent(intent)
        getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT)
    }
}
