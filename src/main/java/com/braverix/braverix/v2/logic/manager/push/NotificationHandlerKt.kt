@file:JvmName("NotificationHandlerKt")

package com.braverix.braverix.v2.logic.manager.push

import android.graphics.Bitmap
import android.support.v4.app.Person
import android.support.v4.graphics.drawable.IconCompat

/**
 * Builds the sender shown on the notification, using the given bitmap as the avatar and senderName
 * as the label.
 */
fun buildSenderPerson(notification: InAppNotification, iconBmp: Bitmap) =
        Person.Builder()
                .setIcon(IconCompat.createWithBitmap(iconBmp))
                .setName(notification.senderName)
                .build()
