/*
 * Shows another user's profile: onCreate reads the user id from the launching intent, asks the
 * view model to load that user, then observes its LiveData streams to render the profile, status,
 * shared interests, comments, write-comment button and chat tutorial overlay. The overridden view
 * properties are bound lazily by id, so the inherited bindUser and showComments can fill them in
 * this layout. Observers skip null emissions, so a null value leaves the current UI as it is.
 */
package com.braverix.braverix.v2.viewController.people.userprofile

import android.arch.lifecycle.Observer
import android.os.Bundle
import android.support.v4.view.ViewPager
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.ImageSpan
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.braverix.braverix.v2.R
import com.braverix.braverix.v2.model.api.User
import com.braverix.braverix.v2.model.ui.Comment
import com.braverix.braverix.v2.util.bindView
import com.braverix.braverix.v2.util.setVisible
import com.braverix.braverix.v2.viewController.common.setActiveStatus
import com.braverix.braverix.v2.viewController.common.userprofile.BaseUserProfileActivity
import com.braverix.braverix.v2.viewController.common.userprofile.InterestsData

import kotlinx.android.synthetic.main.activity_user_profile.*

import me.relex.circleindicator.CircleIndicator

import org.koin.android.viewmodel.ext.android.viewModel

class UserProfileActivity : BaseUserProfileActivity(R.layout.activity_user_profile) {

    /**
     * Koin's viewModel() delegate resolves the view model scoped to this activity.
     */
    override val viewModel: UserProfileViewModel by viewModel()
    override val profileViewModel get() = viewModel

    override val locationLabel by bindView<TextView>(R.id.city)

    override val photoPager by bindView<ViewPager>(R.id.slider)

    override val nameLabel by bindView<TextView>(R.id.name)

    override val aboutMeContainer by bindView<View>(R.id.containerAbout)

    override val aboutMeLabel by bindView<TextView>(R.id.profileAbout)

    override val learningLabel0 by bindView<TextView>(R.id.langLearn1)

    override val learningLabel1 by bindView<TextView>(R.id.langLearn2)

    override val learningLabel2 by bindView<TextView>(R.id.langLearn3)

    override val spokenLabel0 by bindView<TextView>(R.id.langSpeak1)

    override val spokenLabel1 by bindView<TextView>(R.id.langSpeak2)

    override val spokenLabel2 by bindView<TextView>(R.id.langSpeak3)

    override val learningIcon0 by bindView<ImageView>(R.id.profLearn1)

    override val learningIcon1 by bindView<ImageView>(R.id.profLearn2)

    override val learningIcon2 by bindView<ImageView>(R.id.profLearn3)

    override val spokenIcon0 by bindView<ImageView>(R.id.profSpeak1)

    override val spokenIcon1 by bindView<ImageView>(R.id.profSpeak2)

    override val spokenIcon2 by bindView<ImageView>(R.id.profSpeak3)

    override val commentsSection by bindView<View>(R.id.commentsContainer)

    override val commentsContainer by bindView<ViewGroup>(R.id.commentList)

    override val noCommentsView by bindView<View>(R.id.commentMore)

    override val pageIndicator by bindView<CircleIndicator>(R.id.indicator)

    /**
     * Only comments flagged myOwn are deletable on this screen.
     */
    override fun canDeleteComment(comment: Comment) = comment.myOwn

    /**
     * The View parameter matches the signature Android requires for handlers named in a layout's
     * onClick attribute.
     */
    fun buttonBack(view: View) {
        finish()
    }

    fun buttonWriteComment(view: View) {
        viewModel.openWriteComment()
    }

    fun sendMessage() {
        viewModel.createChatGroup()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Without this extra, loadUser is never called and no user data arrives.
        intent?.extras?.getString(PARAM_USER_ID)?.let {
            viewModel.loadUser(it)
        }

        sendMessageButton.setOnClickListener { sendMessage() }

        // Both observers listen to the same stream, so each user emission runs bindUser and then
        // bindUserStatus.
        viewModel.userLiveData.observe(this, Observer { it?.let { user -> bindUser(user) } })
        viewModel.userLiveData.observe(this, Observer { it?.let { user -> bindUserStatus(user) } })
        viewModel.interestsData.observe(this, Observer { it?.let { data -> showInterests(data) } })
        viewModel.commentsLiveData.observe(this, Observer { it?.let { comments -> showComments(comments) } })
        // The write-comment control is shown only while hasMessages is true.
        viewModel.hasChatMessages.observe(this, Observer { it?.let { visible -> setWriteCommentVisible(visible) } })
        viewModel.chatTutorialPending.observe(this, Observer { it?.let { visible -> setTutorialVisible(visible) } })
    }

    /**
     * Only reports completion to the view model; the overlay is hidden here only when
     * showsChatTutorial emits false.
     */
    fun onTutorialDismissed(view: View) {
        viewModel.completeChatTutorial()
    }

    companion object {
        /**
         * Callers must put the user id string under this key for the profile to load.
         */
        const val PARAM_USER_ID = "com.braverix.braverix.v2.viewController.people.userprofile.userId"
    }

    /**
     * An empty interest list hides the whole container. moreInterests is reset to hidden on each
     * call so an old count does not linger. For example, hasMore = 3 picks the plural form for 3
     * and formats it with 3, while hasMore = 0 keeps it hidden.
     */
    private fun showInterests(data: InterestsData) {
        if (data.list.size > 0) {
            containerInterests.setVisible(true)

            interests.tags = data.list
            moreInterests.setVisible(false)
            data.hasMore.takeIf { it > 0 }?.let {
                moreInterests.text = resources.getQuantityString(R.plurals.user_profile_shared_interests, it, it)
                moreInterests.setVisible(true)
            }
        } else {
            containerInterests.setVisible(false)
        }
    }

    private fun setWriteCommentVisible(visible: Boolean) {
        writeComment.setVisible(visible)
    }

    private fun bindUserStatus(user: User) {
        verifiedContainer.setVisible(user.isVerified)
        labelActive.setActiveStatus(user.activeStatus)
    }

    private fun setTutorialVisible(visible: Boolean) {
        if (visible) {
            // With a primary text of 5 characters, appending two spaces gives length 7, so
            // iconPosition is 6 and the image covers range [6, 7). That keeps one plain space
            // between the text and the icon.
            peopleChatTutorialPrimaryTextView.setText(with(SpannableStringBuilder()) {
                append(getString(R.string.tutorial_peoplechat_primary_text))
                append("  ")
                // the chat icon replaces the last of the two trailing spaces
                val iconPosition = length - 1
                setSpan(ImageSpan(this@UserProfileActivity, R.drawable.chat_button_icon), iconPosition, iconPosition + 1,
                        Spannable.SPAN_INCLUSIVE_INCLUSIVE)
                return@with this
            }, TextView.BufferType.SPANNABLE)

            // Consuming every touch stops taps from reaching the profile views beneath the overlay
            // while it is shown.
            peopleChatTutorialContainer.setOnTouchListener { _, _ -> true }
        }
        peopleChatTutorialContainer.setVisible(visible)
    }

}
