/*
 * Handles a reply typed inline into a chat notification. It reads the reply text and the group id
 * from the broadcast intent, sends the text through the Koin-injected ChatsManager, and on success
 * clears that group's notification. The send runs through an Rx subscription held in a field, so
 * onReceive returns before the result arrives.
 */
package com.braverix.braverix.v2.logic.manager.push

import android.annotation.TargetApi
import android.app.NotificationManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v4.app.RemoteInput

import com.braverix.braverix.v2.logic.manager.ChatsManager

import io.reactivex.disposables.Disposable

import org.koin.standalone.KoinComponent
import org.koin.standalone.inject

import timber.log.Timber

class QuickReplyBroadcastReceiver : BroadcastReceiver(), KoinComponent {

    private val chatsManager by inject<ChatsManager>()
    private val systemNotificationManager by inject<NotificationManager>()
    private var subscription: Disposable? = null

    @TargetApi(26)
    override fun onReceive(context: Context, intent: Intent?) {

        Timber.d("Receiver called")

        val remoteInput: Bundle? = RemoteInput.getResultsFromIntent(intent)

        if (remoteInput != null) {

            remoteInput.getCharSequence(ChatMessageNotificationHandler.KEY_TEXT_REPLY)?.let {

                // An empty reply becomes null and nothing is sent, but text made only of
                // whitespace still passes.
                val message = it.takeIf { it.isNotEmpty() }?.toString()

                if (message != null) {

                    val groupId = intent?.extras?.getString(ChatMessageNotificationHandler.EXTRA_GROUP_ID)

                    if (groupId != null) {

                        Timber.d("Received message: $message for group: $groupId")

                        // On failure the error is only logged and the notification stays visible.
                        subscription = chatsManager
                                .sendMessage(groupId, message)
                                .subscribe(
                                        {

                                            Timber.d("Sent message succesfully")

                                            // This removes only a notification posted with this
                                            // exact tag and id pair, the group id as tag and 1 as
                                            // id.
                                            systemNotificationManager.cancel(groupId, 1)
                                        },
                                        Timber::e)

                    }
                }
            }
        }
    }

    companion object
}
