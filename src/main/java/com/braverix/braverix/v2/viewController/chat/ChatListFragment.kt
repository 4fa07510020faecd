/*
 * Lists the chat groups and opens a chat room when one is tapped. onViewCreated wires the click
 * handler and observes the view model's chatGroups, and onResume asks for a reload. Each non-null
 * list then passes through showGroups, which builds or reuses the adapter. The adapter is kept
 * only as long as the current view.
 */
package com.braverix.braverix.v2.viewController.chat

import android.arch.lifecycle.Observer
import android.content.Intent
import android.os.Bundle
import android.view.View

import com.braverix.braverix.v2.R
import com.braverix.braverix.v2.base.BaseViewModelFragment
import com.braverix.braverix.v2.logic.manager.AnalyticsManager
import com.braverix.braverix.v2.logic.manager.AnalyticsScreens
import com.braverix.braverix.v2.model.api.ChatGroup
import com.braverix.braverix.v2.viewController.main.TabsViewModel

import kotlinx.android.synthetic.main.activity_chats.*

import org.koin.android.ext.android.inject
import org.koin.android.viewmodel.ext.android.sharedViewModel
import org.koin.android.viewmodel.ext.android.viewModel

class ChatListFragment : BaseViewModelFragment(R.layout.activity_chats), ChatGroupAdapterDelegate {

    private val analyticsManager: AnalyticsManager by inject()
    override val viewModel: ChatsViewModel by viewModel()
    override val activityViewModel: TabsViewModel by sharedViewModel()

    /**
     * Null until the first non-null group list arrives for the current view, and cleared again in
     * onDestroyView.
     */
    private var adapter: ChatGroupAdapter? = null

    /**
     * The first call for a view creates the adapter and attaches it to the list. Later calls only
     * swap in the new groups, so the list view is not reset.
     */
    private fun showGroups(groups: List<ChatGroup>) {

        // The reuse path refreshes the label too, so the count stays in step with the list; 3
        // groups picks the plural form for 3.
        adapter?.let {it.setGroups(groups)
            openChatsLabel.text = this.resources.getQuantityString(
                R.plurals.open_chats, groups.size, groups.size
            );

            return
        }

        adapter = ChatGroupAdapter(this, groups).apply {
            messagesView.adapter = this

            // Inside apply, this is the adapter, so the fragment's resources need the qualified
            // this.
            openChatsLabel.text = this@ChatListFragment.resources.getQuantityString(
                R.plurals.open_chats, groups.size, groups.size
            );

        }
    }

    private fun setupItemClicks() {


        messagesView.setOnItemClickListener { _, _, position, _ ->
            val group = viewModel.chatGroups.value!![position]
            val intent = Intent(requireContext(), ChatRoomActivity::class.java).apply {
                putExtra(ChatRoomActivity.groupIdKey, group.id)
            }
            startActivity(intent)
        }


    }

    override fun onDestroyView() {
        super.onDestroyView()
        // A recreated view gets a new list, which needs its own adapter.
        adapter = null
    }

    override fun onResume() {
        super.onResume()

        analyticsManager.trackFragmentScreenView(this, AnalyticsScreens.tabChatsScreen)
        // Runs on every resume, so coming back from a chat room reloads the list; results arrive
        // through the observer set up in onViewCreated.
        viewModel.loadChats(true)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setupItemClicks()



        // Null emissions are skipped, so the list already on screen stays.
        viewModel.chatGroups.observe(this, Observer{
            if (it != null) {
                showGroups(it)
            }

        })
    }

}
