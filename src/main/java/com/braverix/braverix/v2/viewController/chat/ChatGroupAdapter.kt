/*
 * Supplies a ListView-style list of chat groups, with one row per group showing its name, picture
 * and latest message. Rows are recycled through convertView, and a GroupViewHolder is stored in
 * the view's tag so the view lookups run only once per inflated row. setGroups swaps the backing
 * list and asks the list to redraw.
 */
package com.braverix.braverix.v2.viewController.chat

import android.graphics.Typeface
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView
import com.braverix.braverix.v2.R
import com.braverix.braverix.v2.model.api.ChatGroup
import com.braverix.braverix.v2.util.appResources
import com.braverix.braverix.v2.util.formatRelative
import com.braverix.braverix.v2.util.getResourceColor
import com.braverix.braverix.v2.util.glide.loadImage
import com.braverix.braverix.v2.util.inflate
import com.braverix.braverix.v2.util.setVisible
import de.hdodenhof.circleimageview.CircleImageView

class ChatGroupAdapter(
        private val delegate: ChatGroupAdapterDelegate,
        groupList: List<ChatGroup>
) : BaseAdapter() {

    /**
     * Replaced as a whole by setGroups; the adapter keeps the list reference it is given.
     */
    private var groups = groupList

    fun setGroups(value: List<ChatGroup>) {
        groups = value
        notifyDataSetChanged()
    }

    override fun getCount(): Int {
        return groups.size
    }

    override fun getItem(position: Int): ChatGroup {
        return groups[position]
    }

    override fun getItemId(position: Int): Long {
        // Ids are positions, so they change whenever setGroups reorders the list.
        return position.toLong()
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val cellView = convertView ?: parent.inflate(R.layout.item_chat_row)
        // A recycled view already carries its holder in the tag; only a freshly inflated view
        // builds one.
        val holder = cellView.tag as? GroupViewHolder ?: GroupViewHolder().apply {
            thumbnailImageView = cellView.findViewById(R.id.imgThumbnail)
            senderView = cellView.findViewById(R.id.labelMessageSender)
            bodyView = cellView.findViewById(R.id.labelMessageBody)
            lastMessageAt = cellView.findViewById(R.id.labelMessageTime)
            newMessageIndicator = cellView.findViewById(R.id.new_message_indicator)
        }
        cellView.tag = holder

        val group = getItem(position)
        holder.senderView.text = group.groupName
        holder.thumbnailImageView.loadImage(group.groupPic)

        group.lastMessage?.let {
            // A missing timestamp leaves the time label empty.
            holder.lastMessageAt.text = it.createdAt?.formatRelative() ?: ""
            holder.bodyView.text = it.content

            // Both branches set the indicator, typeface and color, so a recycled row keeps no
            // style from its previous group: read rows are plain light gray, and unread rows are
            // bold darker gray with the indicator shown.
            if (it.isRead) {
                holder.newMessageIndicator.setVisible(false)
                holder.bodyView.setTextColor(appResources.getResourceColor(R.color.idmTextLightGray))
                holder.bodyView.setTypeface(null, Typeface.NORMAL)
            } else {
                holder.newMessageIndicator.setVisible(true)
                holder.bodyView.setTypeface(null, Typeface.BOLD)
                holder.bodyView.setTextColor(appResources.getResourceColor(R.color.idmTextGray))
            }
        } ?: run {
            holder.lastMessageAt.text = ""
            holder.bodyView.setText(R.string.chat_no_message)
            holder.newMessageIndicator.setVisible(false)
        }
        return cellView
    }

    private class GroupViewHolder {
        lateinit var thumbnailImageView: CircleImageView
        lateinit var senderView: TextView
        lateinit var bodyView: TextView
        lateinit var lastMessageAt: TextView
        lateinit var newMessageIndicator: CircleImageView
    }
}
