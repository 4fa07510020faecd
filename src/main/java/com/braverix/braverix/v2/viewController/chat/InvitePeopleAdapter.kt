/*
 * Binds a list of users to invite rows that show each user's name and profile photo plus a
 * selection marker. Rows come from convertView when one is available, otherwise from inflation.
 * Each bind shows the marker as the delegate reports the user's selection, and each tap reports
 * the user to the delegate and then flips the marker, so a recycled row shows its own user's state.
 */
package com.braverix.braverix.v2.viewController.chat

import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView
import com.braverix.braverix.v2.R
import com.braverix.braverix.v2.model.api.ChatUser
import com.braverix.braverix.v2.model.api.normalized
import com.braverix.braverix.v2.util.inflate
import com.braverix.braverix.v2.util.isVisible
import com.braverix.braverix.v2.util.setVisible
import com.braverix.braverix.v2.util.glide.loadImage
import de.hdodenhof.circleimageview.CircleImageView

class InvitePeopleAdapter(private val delegate: InvitePeopleAdapterDelegate, private val users: List<ChatUser>) : BaseAdapter() {
    override fun getCount(): Int {
        return users.size
    }

    override fun getItem(position: Int): ChatUser {
        return users[position]
    }

    override fun getItemId(position: Int): Long {
        // The row id is simply the position, so ids are not stable across different lists.
        return position.toLong()
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val view = convertView ?: parent.inflate(R.layout.item_invite_people)
        // A recycled view's tag is reused as its holder when it is one, otherwise the child views
        // are looked up again.
        var holder = view.tag as? ViewHolder
        if (holder == null) {
            holder = ViewHolder(nameLabel = view.findViewById<TextView>(R.id.invite_user_name),
                    profilePhoto = view.findViewById<CircleImageView>(R.id.invite_user_img_thumbnail),
                    selectedIndicator = view.findViewById(R.id.person_selected))
        }
        val user = getItem(position)
        holder.nameLabel.text = user.screenName
        holder.selectedIndicator.setVisible(delegate.isUserSelected(user))
        // A read-only copy is needed because Kotlin cannot smart-cast the captured var holder to
        // non-null inside the click lambda.
        val h = holder
        // The listener is replaced on every bind, so a recycled row reports the user it currently
        // shows.
        view.setOnClickListener({
            delegate.onUserSelected(user)
            h.selectedIndicator.setVisible(!h.selectedIndicator.isVisible())
        })
        // A null profilePic skips normalized() and passes null to loadImage.
        h.profilePhoto.loadImage(user.profilePic?.normalized())

        return view
    }

    private data class ViewHolder(val nameLabel: TextView,
                          val profilePhoto: CircleImageView,
                          val selectedIndicator: View)
}
