/*
 * Lets the user pick people to invite into a chat group. onCreate hands the group id from the
 * intent extra to the view model and then rebuilds the list each time the view model publishes
 * users. Row taps come back through the delegate callback and only toggle selection in the view
 * model. Done asks the view model to send the invites, while cancel just closes the screen.
 */
package com.braverix.braverix.v2.viewController.chat

import android.arch.lifecycle.Observer
import android.os.Bundle
import android.view.View
import com.braverix.braverix.v2.R
import com.braverix.braverix.v2.base.BaseViewModelActivity
import com.braverix.braverix.v2.model.api.ChatUser
import kotlinx.android.synthetic.main.activity_invite_people.*
import org.koin.android.viewmodel.ext.android.viewModel

class InvitePeopleActivity : BaseViewModelActivity(R.layout.activity_invite_people), InvitePeopleAdapterDelegate {
    override val viewModel: InvitePeopleViewModel by viewModel()

    private var users = ArrayList<ChatUser>()

    companion object {
        // Callers put the target group id in the intent under this key.
        val groupIdExtra = "com.braverix.braverix.v2.viewController.chat.GROUP_ID"
    }

    private fun showUsers(users: List<ChatUser>) {
        // A new adapter is built for each published list instead of updating the existing one.
        listViewInvitePeople.adapter = InvitePeopleAdapter(this, users)
    }

    override fun onUserSelected(user: ChatUser) {
        viewModel.toggleSelection(user)
    }

    override fun isUserSelected(user: ChatUser) = viewModel.isSelected(user)

    fun invitePeopleButtonCancel(view: View) {
        finish()
    }

    fun invitePeopleButtonDone(view: View) {
        viewModel.inviteSelectedUsers()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A missing extra gives null, and the view model then loads nothing.
        viewModel.setGroupId(intent.getStringExtra(groupIdExtra))
        viewModel.usersLiveData.observe(this, Observer {
            it?.let {
                showUsers(it)
            }
        })
    }
}
