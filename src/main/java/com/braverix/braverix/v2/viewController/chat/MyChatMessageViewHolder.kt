package com.braverix.braverix.v2.viewController.chat

import android.view.ViewGroup
import com.braverix.braverix.v2.R
import com.braverix.braverix.v2.util.inflate

/**
 * ViewHolder que representa un mensaje propio del usuario
 */
class MyChatMessageViewHolder(
        parent: ViewGroup,
        delegate: ChatMessagesAdapterDelegate) : BaseTextChatMessageViewHolder(parent.inflate(R.layout.item_chat_message_me), delegate)
