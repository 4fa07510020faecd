/*
 * In-app form of a chat correction push. It adds chat and sender ids, and its content and
 * thumbnail are non-null.
 */
package com.braverix.braverix.v2.logic.manager.push

import com.braverix.braverix.v2.base.StartActivityRequest

data class NewChatCorrectionInAppNotification(
    val chatId: String,
    val senderId: String,
    override val senderName: String,
    override val title: String,
    override val content: String,
    override val thumbnail: String,
    override val action: StartActivityRequest<*>
) : InAppNotification
