/*
 * Feeds chat messages to a RecyclerView, with one row layout for the current user's messages and
 * another for everyone else's. The delegate supplies the current user id and is handed to every
 * view holder.
 */
package com.braverix.braverix.v2.viewController.chat

import android.support.v7.widget.RecyclerView
import android.view.ViewGroup

import com.braverix.braverix.v2.model.api.ChatMessage

import java.text.SimpleDateFormat

val dateFormat = SimpleDateFormat("dd MMM yyyy HH:mm")


class ChatMessageAdapter(private val delegate: ChatMessagesAdapterDelegate, messageList: List<ChatMessage>) : RecyclerView.Adapter<BaseChatMessageViewHolder>() {

    companion object

    var messages: List<ChatMessage> = messageList
    set(value) {
        field = value
        // Every assignment redraws all rows, with no item-level diffing.
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        return messages.count()
    }

    override fun onViewRecycled(holder: BaseChatMessageViewHolder) {
        super.onViewRecycled(holder)

        // Lets the holder drop what bind set up before the holder is reused for another row.
        holder.unbind()
    }

    override fun onBindViewHolder(viewHolder: BaseChatMessageViewHolder, position: Int) {
        val message = messages[position]
        viewHolder.bind(message, position)
    }

    override fun getItemViewType(position: Int): Int {
        val message = messages[position]
        // Type 0 when the sender id equals the current user id; a message with no user yields
        // null, which never equals that non-null id, so it gets type 1.
        return if (message.user?.id == delegate.getCurrentUserId() == true) 0 else 1
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseChatMessageViewHolder {
        // Any type other than 0 goes to the other-user holder.
        return if (viewType != 0) {
            OtherChatMessageViewHolder(parent, delegate)
        } else {
            MyChatMessageViewHolder(parent, delegate)
        }
    }

}
