/*
 * In-app form of a new chat message push. It adds chat and sender ids and an optional group name,
 * and its content and thumbnail are non-null.
 */
package com.braverix.braverix.v2.logic.manager.push

import com.braverix.braverix.v2.base.StartActivityRequest

data class NewChatMessageInAppNotification(
    val chatId: String,
    val senderId: String,
    val groupName: String?,
    override val senderName: String,
    override val title: String,
    override val content: String,
    override val thumbnail: String,
    override val action: StartActivityRequest<*>
) : InAppNotification
