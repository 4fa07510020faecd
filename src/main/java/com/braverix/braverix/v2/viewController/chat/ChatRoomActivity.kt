/*
 * Runs one chat room screen, connecting the view model's LiveData (group, messages, edit mode,
 * tutorial, input enabled) to the layout in onCreate and reloading group info and messages on
 * every onResume. The chat id comes from the launch intent in onCreate, so it is set before the
 * first load in onResume. The composer switches between sending, correcting and showing options,
 * as editMode changes from the adapter delegate, the buttons or back presses. A shared
 * scrollToBottom flag is set by updateMessages and recomputed by the scroll listener. It decides
 * whether layout passes keep the list at its last message.
 */
package com.braverix.braverix.v2.viewController.chat

import android.arch.lifecycle.LiveData
import android.arch.lifecycle.LiveDataReactiveStreams
import android.arch.lifecycle.Lifecycle
import android.arch.lifecycle.Observer
import android.os.Bundle
import android.support.constraint.ConstraintLayout
import android.support.constraint.Group
import android.support.v4.view.ViewPager
import android.support.v7.app.AlertDialog
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.SpannableString
import android.text.method.LinkMovementMethod
import android.text.style.ForegroundColorSpan
import android.view.View
import android.view.ViewStub
import android.view.ViewTreeObserver
import android.widget.Button
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.TextView
import com.braverix.braverix.v2.R
import com.braverix.braverix.v2.base.BaseViewModelActivity
import com.braverix.braverix.v2.base.interfaces.showConfirmation
import com.braverix.braverix.v2.logic.manager.AnalyticsEvents
import com.braverix.braverix.v2.logic.manager.AnalyticsManager
import com.braverix.braverix.v2.logic.manager.AnalyticsScreens
import com.braverix.braverix.v2.logic.manager.push.ChatMessageNotificationHandler
import com.braverix.braverix.v2.logic.manager.push.InAppNotification
import com.braverix.braverix.v2.logic.manager.push.NewChatCorrectionInAppNotification
import com.braverix.braverix.v2.logic.manager.push.NewChatMessageInAppNotification
import com.braverix.braverix.v2.model.Text
import com.braverix.braverix.v2.model.api.ChatGroupInfo
import com.braverix.braverix.v2.model.api.ChatMessage
import com.braverix.braverix.v2.util.ResourcePicturesAdapter
import com.braverix.braverix.v2.util.SimpleClickableSpan
import com.braverix.braverix.v2.util.appResources
import com.braverix.braverix.v2.util.applySpan
import com.braverix.braverix.v2.util.getResourceColor
import com.braverix.braverix.v2.util.hideKeyboard
import com.braverix.braverix.v2.util.getItemCount
import com.braverix.braverix.v2.util.getLastVisiblePosition
import com.braverix.braverix.v2.util.isVisible
import com.braverix.braverix.v2.util.scrollToLast
import com.braverix.braverix.v2.util.setVisible
import com.braverix.braverix.v2.util.showKeyboard
import com.braverix.braverix.v2.util.smoothScrollToLast
import com.braverix.braverix.v2.util.toSpannableString
import com.braverix.braverix.v2.util.glide.loadImage
import com.jakewharton.rxbinding2.widget.textChanges
import de.hdodenhof.circleimageview.CircleImageView
import io.reactivex.BackpressureStrategy
import org.koin.android.ext.android.inject
import org.koin.android.viewmodel.ext.android.viewModel
import me.relex.circleindicator.CircleIndicator

class ChatRoomActivity : BaseViewModelActivity(R.layout.activity_chat_room) {
   companion object {
        /**
         * The group id extra becomes viewModel.chatId, and the user id extra makes the view model
         * create a group chat with that user.
         */
        val groupIdKey = "com.braverix.braverix.v2.viewController.chat.GROUP_ID"
        val userIdKey = "com.braverix.braverix.v2.viewController.chat.USER_ID"
    }

    override val viewModel: ChatRoomViewModel by viewModel()
    private val analyticsManager: AnalyticsManager by inject()
    override fun displayInAppNotification(notification: InAppNotification) {
        // && binds tighter than ||, so each chatId check pairs with its own notification type. A
        // new message or correction for this chat reloads the list instead of showing a banner,
        // and every other notification goes to the base class.
        if (notification is NewChatMessageInAppNotification && notification.chatId == viewModel.chatId ||
            notification is NewChatCorrectionInAppNotification && notification.chatId == viewModel.chatId) {
            viewModel.loadMessages(true)
        } else {
            super.displayInAppNotification(notification)
        }
    }

    /**
     * Stays null until the first updateMessages call, and whether it is null or empty decides if
     * the first scroll jumps or animates.
     */
    private var messagesAdapter: ChatMessageAdapter? = null

    //region Action

    fun updateGroup(group: ChatGroupInfo?) {
        findViewById<CircleImageView>(R.id.chatRoomPicture).loadImage(group?.groupPic)
        // A null group clears the name, but the onCreate observer only passes non-null groups. The
        // profile click listeners are attached only when the group has an otherUserId.
        findViewById<TextView>(R.id.chatRoomName).text = group?.groupName ?: ""

        if (group != null) {
            group.otherUserId?.let {  otherUserId ->
                findViewById<CircleImageView>(R.id.chatRoomPicture).setOnClickListener {
                    viewModel.openUserProfile(otherUserId)
                }

                findViewById<TextView>(R.id.chatRoomName).setOnClickListener {
                    viewModel.openUserProfile(otherUserId)
                }
            }
        }
    }

    /**
     * Lets the message adapter read the current user, the edit mode and live input text, and write
     * edit-mode changes back to the view model.
     */
    private val chatAdapterDelegate = object : ChatMessagesAdapterDelegate {

        override fun getLifecycle(): Lifecycle = this@ChatRoomActivity.lifecycle

        // It is lazy, so the EditText is looked up only when the adapter first asks, after the
        // layout exists. LATEST backpressure keeps only the newest text if the observer falls
        // behind.
        override val currentCorrection: LiveData<String> by lazy {
            LiveDataReactiveStreams.fromPublisher(
                findViewById<EditText>(R.id.inputMessage).textChanges().map { it.toString() }.toFlowable(BackpressureStrategy.LATEST)
            )
        }
        override fun getCurrentUserId() =
            viewModel.currentUserId

        override fun toggleMessageAt(position: Int) {
            viewModel.toggleMessageAt(position)
        }

        override fun openUserProfile(userId: String) {
           viewModel.openUserProfile(userId)
        }

        override val editMode get() = viewModel.editMode

        // updateEditMode reacts to ShowingOptions by hiding the keyboard and leaving every
        // send-area button hidden.
        override fun showOptions(position: Int) {
            viewModel.editMode.value =
                ChatRoomViewModel.EditMode.ShowingOptions(position)

        }

        // Nothing happens while messages has no value yet. Otherwise the message and its position
        // go into Correct, which prefills the input and scrolls to that row.
        override fun startCorrection(position: Int) {
            viewModel.messages.value?.get(position)?.let {
                viewModel.editMode.value =
                    ChatRoomViewModel.EditMode.Correct(
                        it, position
                    )
            }

        }

        // A correction in progress is kept, and any other mode falls back to Send.
        override fun resetEditMode(position: Int) {
            if (viewModel.editMode.value !is ChatRoomViewModel.EditMode.Correct) {
                viewModel.editMode.value =
                    ChatRoomViewModel.EditMode.Send

            }

        }

    }

    /**
     * While true, every layout pass of the root smooth-scrolls the list to its end. updateMessages
     * sets it whenever it scrolls down, and the scroll listener resets it after a drag.
     */
    private var scrollToBottom: Boolean = false
    fun updateMessages(messages: List<ChatMessage>) {
        // Both values compare the old adapter list with the incoming one, so they must be computed
        // before adapter.updateMessages swaps the list. First load (adapter null): animated is
        // true and scrollDown is false, so the list jumps to the end. 10 to 11 messages: smooth
        // scroll. 10 to 10 messages: scrollDown is true, so there is no scroll and scrollToBottom
        // keeps its value.
        val animated =
            messagesAdapter == null || messagesAdapter?.messages?.size == 0
        val scrollDown =
            !animated && messagesAdapter?.let {adapter ->
                adapter.messages?.let {prev ->
                    prev.size == messages.size
                }
            } ?: false

        messagesAdapter?.let { adapter ->
            adapter.messages = messages
        } ?: run {
            messagesAdapter = ChatMessageAdapter(chatAdapterDelegate, messages)
            findViewById<RecyclerView>(R.id.messagesList).adapter = messagesAdapter
        }


        if (!scrollDown) {
            if (animated) {
                findViewById<RecyclerView>(R.id.messagesList).scrollToLast()
            } else {
                findViewById<RecyclerView>(R.id.messagesList).smoothScrollToLast()
            }
            scrollToBottom = true
        }

        // Any delivered list closes the sample carousel, and the empty-chat group shows only for
        // an empty list.
        findViewById<Group>(R.id.groupConvoStarters).setVisible(false)
        findViewById<Group>(R.id.groupNoMessages).setVisible(messages.isEmpty())
    }

    fun deleteConversation() {
        // The view model is called only after the user confirms, and the same holds for leaving
        // the chat and blocking the user.
        showConfirmation(Text(R.string.delete_conversation_confirm)) {
            viewModel.deleteGroup()
        }
    }

    fun leaveChat() {
        showConfirmation(Text(R.string.leave_chat_confirm)) {
            viewModel.leaveGroup()
        }
    }

    fun blockUser(){
        showConfirmation(Text(R.string.block_user_confirm)) {
            viewModel.blockOtherUser()
        }
    }

    /**
     * Kept so onPause can remove the listener that onResume adds; each resume adds a new one.
     */
    private var globalLayoutListener: ViewTreeObserver.OnGlobalLayoutListener? = null

    private fun updateEditMode(mode: ChatRoomViewModel.EditMode) {
        // Every child of sendContainer is hidden first, so afterwards only the button for the
        // current mode is visible.
        for (i in 0 until findViewById<FrameLayout>(R.id.sendContainer).childCount) {
            findViewById<FrameLayout>(R.id.sendContainer).getChildAt(i)
                .setVisible(false)
        }

        when (mode) {
            is ChatRoomViewModel.EditMode.Correct -> {
                // The input is prefilled with the existing correction if there is one, otherwise
                // with the original message text.
                findViewById<EditText>(R.id.inputMessage).setText(
                    mode.message.correction?.content
                        ?: mode.message.content
                )
                findViewById<TextView>(R.id.buttonCorrect).setVisible(true)
                findViewById<EditText>(R.id.inputMessage).requestFocus()
                this.showKeyboard()
                // The scroll to the corrected row runs 1000 ms later, after focus and the keyboard
                // request above.
                findViewById<RecyclerView>(R.id.messagesList).postDelayed({
                    findViewById<RecyclerView>(R.id.messagesList).scrollToPosition(mode.position)
                }, 1000)
            }
            is ChatRoomViewModel.EditMode.ShowingOptions -> {
                this.hideKeyboard()
            }
            ChatRoomViewModel.EditMode.Send -> {
                this.hideKeyboard()
                findViewById<TextView>(R.id.buttonSend).setVisible(true)
                // Every switch to Send, including one from a back press, empties the input field.
                findViewById<EditText>(R.id.inputMessage).setText("")
            }
        }
    }

    /**
     * Lazy because a ViewStub inflates only once. setupTutorialUI(false) also touches it, so even
     * hiding inflates the tutorial on first use.
     */
    private val chatTranslateTutorial by lazy {
        findViewById<ViewStub>(R.id.chatTranslateTutorialContainer).inflate()
    }

    /**
     * Opened from the clickable span in onCreate. Each call installs a new carousel adapter and
     * logs the analytics event again.
     */
    private fun showSampleConversations() {
        findViewById<Group>(R.id.groupConvoStarters).setVisible(true)

        findViewById<ViewPager>(R.id.carouselConvoStarters).adapter =
            ResourcePicturesAdapter(
                listOf(
                    R.drawable.intro_conversations1,
                    R.drawable.intro_conversations2,
                    R.drawable.intro_conversations3
                )
            )

        findViewById<CircleIndicator>(R.id.carouselConvoStartersIndicator)
            .setViewPager(findViewById<ViewPager>(R.id.carouselConvoStarters))

        analyticsManager.trackEvent(AnalyticsEvents.showConversationSamplesEvent())
    }

    private fun setupTutorialUI(enable: Boolean){
        if (enable) {
            val chatMessageBodyLabel =
                chatTranslateTutorial.findViewById<TextView>(R.id.labelMessageBody2)
            val altMessageBodyLabel =
                chatTranslateTutorial.findViewById<TextView>(R.id.altMessageView2)
            val buttonDismiss =
                chatTranslateTutorial.findViewById<Button>(R.id.buttonDismiss)

            // Consumes clicks so they do not reach the views underneath the tutorial
            chatTranslateTutorial.setOnClickListener { }

            // Fixed demo text: the flawed sentence is colored red and its corrected form blue.
            val rawChatMessage = "Hi, today how you are?"
            val correctedMessage = "Hi, how are you today?"
            chatMessageBodyLabel.text =
                SpannableString(rawChatMessage).apply {
                    applySpan("today how you are?", ForegroundColorSpan(appResources.getResourceColor(
                        R.color.idmRed)))
                }
            altMessageBodyLabel.text =
                SpannableString(correctedMessage).apply {
                    applySpan("how are you today?", ForegroundColorSpan(appResources.getResourceColor(
                        R.color.idmBlue)))
                }
            // Dismiss only reports completion to the view model. The overlay stays visible until
            // tutorialVisible delivers false and this method hides it.
            buttonDismiss.setOnClickListener {
                viewModel.markOptionsTutorialCompleted()
            }

            chatTranslateTutorial.setVisible(true)
        } else {
            chatTranslateTutorial.setVisible(false)
        }
    }

    //endregion

    //region Lifecycle

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
       
        // Without this extra, chatId keeps whatever value the view model already has.
        intent?.getStringExtra(groupIdKey)?.let {
            viewModel.setChatId(it)
        }

        intent?.getStringExtra(userIdKey)?.let {
            viewModel.createGroupChat(it)
        }

        // When the intent is null, a null Boolean is passed.
        viewModel.trackNotificationOpen(intent?.getBooleanExtra(ChatMessageNotificationHandler.EXTRA_FROM_NOTIFICATION, false))

        // Reuses the layout's own text and makes the part matching the clickable string tappable.
        // LinkMovementMethod below is what delivers touches to that ClickableSpan.
        findViewById<TextView>(R.id.tvClickHere).text = findViewById<TextView>(R.id.tvClickHere).text.toSpannableString().apply {
            applySpan(getString(R.string.click_here_for_example_conversations_clickable), SimpleClickableSpan(clickListener = {
                showSampleConversations()
            }))
        }

        findViewById<TextView>(R.id.tvClickHere).movementMethod = LinkMovementMethod.getInstance()

        findViewById<RecyclerView>(R.id.messagesList).layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)

        findViewById<TextView>(R.id.buttonSend).setOnClickListener {
            sendMessage()
        }

        findViewById<TextView>(R.id.buttonCorrect).setOnClickListener {
            viewModel.sendCorrection(findViewById<EditText>(R.id.inputMessage).text.toString())
        }

        // Every observer is bound to the activity's lifecycle, and null values are ignored
        // everywhere except scrollEvent.
        viewModel.tutorialVisible.observe(this, Observer{
            it?.let {
                setupTutorialUI(it)
            }
        })

        viewModel.group.observe(this, Observer {
            it?.let { updateGroup(it) }
        })

        viewModel.messages.observe(this, Observer {
            it?.let { updateMessages(it) }
        })

        // The event's value is ignored, and each emission only clears the input field.
        viewModel.scrollEvent.observe(this, Observer {
             findViewById<EditText>(R.id.inputMessage).setText("")
        })

        viewModel.inputEnabled.observe(this, Observer {
            it?.let {
                findViewById<TextView>(R.id.buttonSend).isEnabled = it
            }
        })

        viewModel.editMode.observe(this, Observer {
            it?.let {
                updateEditMode(it)
            }
        })
    }

    override fun onPause() {
        super.onPause()
        globalLayoutListener?.let {
            findViewById<ConstraintLayout>(R.id.rootLayout).viewTreeObserver.removeOnGlobalLayoutListener(it)
        }
    }

    override fun onResume() {
        super.onResume()
        analyticsManager.trackActivityScreenView(this, AnalyticsScreens.chatroomScreen)

        // Group info and a message reload run on every resume, not only on first start.
        viewModel.loadGroupInfo()
        viewModel.loadMessages(true)

        (object: ViewTreeObserver.OnGlobalLayoutListener {
            // Fires on any layout change of the root, for example the keyboard resizing it, and
            // keeps the last message in view while scrollToBottom is true.
            override fun onGlobalLayout() {
                if (scrollToBottom) {
                    findViewById<RecyclerView>(R.id.messagesList).smoothScrollToLast()
                }
            }
        }).let {
            findViewById<ConstraintLayout>(R.id.rootLayout).viewTreeObserver.addOnGlobalLayoutListener(it)
            globalLayoutListener = it
        }

        // setOnScrollListener replaces the previous listener, so repeated resumes do not stack
        // scroll listeners.
        findViewById<RecyclerView>(R.id.messagesList).setOnScrollListener(object:
            RecyclerView.OnScrollListener(){
            private var userScrolling = false
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                // In RecyclerView, state 1 is DRAGGING and state 0 is IDLE. Only a drag arms
                // userScrolling, so scrolls started by code never change scrollToBottom.
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    userScrolling = true
                }
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    if (userScrolling) {
                        // Keep following new messages only when the user stopped at the last item
                        scrollToBottom = recyclerView.getLastVisiblePosition() == recyclerView.getItemCount() -1

                    }
                    userScrolling = false
                }
            }
        })
    }

    //endregion

    //region Interaction

    fun buttonAction(view: View) {
        // Nothing happens until the group has loaded. More than two members gives leave or cancel;
        // otherwise block, delete or cancel.
        viewModel.group.value?.let { group ->
            val items = if (group.size > 2) {
                arrayOf<CharSequence>(getString(R.string.leave_chat), getString(R.string.cancel))
            } else {
                arrayOf<CharSequence>(
                    getString(R.string.block_user),
                    getString(R.string.delete_conversation),
                    getString(R.string.cancel)
                )
            }

            val builder = AlertDialog.Builder(this)
            builder.setItems(items) { dialog, which ->
                if (items[which] == getString(R.string.leave_chat)) {
                    leaveChat()
                } else if (items[which] == getString(R.string.block_user)){
                    blockUser()
                } else if (items[which] == getString(R.string.delete_conversation)) {
                    deleteConversation()
                } else if (items[which] == getString(R.string.cancel)) {
                    dialog.dismiss()
                }

            }
            builder.show()
        }
    }


    fun buttonAddUser(view: View) {
        viewModel.invitePeople()
    }

    fun buttonBack(view: View) {
        finish()
    }

    /**
     * The view model gets the raw input text, and the input is cleared later through scrollEvent.
     */
    fun sendMessage() {
        viewModel.sendMessage(findViewById<EditText>(R.id.inputMessage).text.toString())
    }

    override fun onBackPressed() {
        // Back first closes the sample carousel, then leaves any non-Send edit mode (which clears
        // the input), and only then finishes the activity.
        if (findViewById<Group>(R.id.groupConvoStarters).isVisible()) {
            findViewById<Group>(R.id.groupConvoStarters).setVisible(false)
        } else if (viewModel.editMode.value != ChatRoomViewModel.EditMode.Send) {
            viewModel.editMode.value = ChatRoomViewModel.EditMode.Send
        } else {
            super.onBackPressed()
        }
    }

    //endregion
}
