/*
 * Shows the user's blocked users in a ListView and lets them unblock one after a confirmation. The
 * list comes from BlockedUsersViewModel's blockedUsers LiveData: each update replaces the
 * adapter's list and refreshes the view. A tapped row's user is taken at the tap and passed to
 * unblockUser on confirmation, so a list update while the dialog is open changes nothing.
 */
package com.braverix.braverix.v2.viewController.myprofile

import android.arch.lifecycle.Observer
import android.content.Context
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ListView
import android.widget.TextView
import com.braverix.braverix.v2.R
import com.braverix.braverix.v2.base.BaseViewModelActivity
import com.braverix.braverix.v2.base.interfaces.showConfirmation
import com.braverix.braverix.v2.logic.manager.AnalyticsManager
import com.braverix.braverix.v2.logic.manager.AnalyticsScreens
import com.braverix.braverix.v2.model.Text
import com.braverix.braverix.v2.model.api.User
import com.braverix.braverix.v2.util.glide.loadImage
import com.braverix.braverix.v2.util.inflate
import de.hdodenhof.circleimageview.CircleImageView
import kotlinx.android.synthetic.main.activity_blocked_users.*
import org.koin.android.ext.android.inject
import org.koin.android.viewmodel.ext.android.viewModel

class BlockedUsersActivity : BaseViewModelActivity(R.layout.activity_blocked_users) {

    override val viewModel by viewModel<BlockedUsersViewModel>()
    private val analyticsManager by inject<AnalyticsManager>()
    /**
     * Built on first access inside onCreate; NONE skips locking because it is touched only from
     * main-thread UI callbacks.
     */
    private val adapter by lazy(LazyThreadSafetyMode.NONE) { BlockedUsersAdapter(this) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        findViewById<ListView>(R.id.listViewBlockedUsers).setOnItemClickListener { _, _, position, _ ->
            val user = adapter.getItem(position)
            showConfirmation(Text(R.string.blocked_users_confirm)) {
                viewModel.unblockUser(user)
            }
        }

        listViewBlockedUsers.adapter = adapter

        viewModel.blockedUsers.observe(this, Observer { blockedUsers ->
            blockedUsers?.let { updateBlockedUsers(it) }
        })
    }

    override fun onStart() {
        super.onStart()
        // Runs on every start, so coming back to this screen logs another view.
        analyticsManager.trackActivityScreenView(this, AnalyticsScreens.blockListScreen)
    }

    fun updateBlockedUsers(blockedUsers: List<User>) {
        adapter.blockedUsers = blockedUsers
        adapter.notifyDataSetChanged()
    }

    fun buttonBack(view: View) = finish()

    inner class BlockedUsersAdapter(
            private val context: Context
    ) : BaseAdapter() {

        var blockedUsers: List<User> = emptyList()

        override fun getCount(): Int = blockedUsers.size

        override fun getItem(index: Int): User = blockedUsers[index]

        // Derived from the hash of the user's id, so a given user keeps the same row id across
        // list updates.
        override fun getItemId(index: Int): Long = getItem(index).id.hashCode().toLong()

        override fun getView(index: Int, recycled: View?, parent: ViewGroup): View {
            // Reuses the recycled row when one is given and inflates a new one otherwise; both
            // paths fill in the name and image for the current index.
            val view = recycled ?: parent.inflate(R.layout.item_blocked_users)
            val blockedUser = getItem(index)

            val name = view.findViewById<TextView>(R.id.blocked_user_name)
            val thumbnail = view.findViewById<CircleImageView>(R.id.blocked_user_thumbnail)

            name.text = blockedUser.screenName
            thumbnail.loadImage(blockedUser.profilePic)

            return view
        }
    }

}
