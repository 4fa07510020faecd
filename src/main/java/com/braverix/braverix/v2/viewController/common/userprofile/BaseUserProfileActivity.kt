/*
 * Base screen for a user profile, where subclasses supply the concrete views and a
 * BaseUserProfileViewModel and call bindUser and showComments when data arrives. bindUser fills
 * the photos, name, location, about text and up to three spoken and three learning languages.
 * showComments rebuilds the comment rows, each of which can open the sender's profile or delete
 * the comment through the view model. While the activity is resumed, a broadcast receiver forwards
 * comment pushes to the view model.
 */
package com.braverix.braverix.v2.viewController.common.userprofile

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import android.os.Bundle
import android.support.v4.view.ViewPager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView
import com.android.volley.VolleyError
import com.android.volley.toolbox.ImageLoader
import com.braverix.braverix.v2.IdmApplication
import com.braverix.braverix.v2.R
import com.braverix.braverix.v2.base.BaseViewModelActivity
import com.braverix.braverix.v2.base.interfaces.showConfirmation
import com.braverix.braverix.v2.model.Text
import com.braverix.braverix.v2.model.api.User
import com.braverix.braverix.v2.model.api.UserLanguageBasic
import com.braverix.braverix.v2.model.ui.Comment
import com.braverix.braverix.v2.service.LanguageService
import com.braverix.braverix.v2.util.LoadablePictureAdapter
import com.braverix.braverix.v2.util.appResources
import com.braverix.braverix.v2.util.setVisible
import de.hdodenhof.circleimageview.CircleImageView
import me.relex.circleindicator.CircleIndicator
import org.koin.android.ext.android.inject

abstract class BaseUserProfileActivity(
        layoutId: Int
) : BaseViewModelActivity(layoutId) {

    /**
     * Subclasses provide it; comment pushes, profile navigation and deletions from rows are all
     * routed to it.
     */
    protected abstract val profileViewModel: BaseUserProfileViewModel

    /**
     * Recreated on every onResume and unregistered in onPause, so pushes are only handled while
     * the screen is in the foreground.
     */
    private var commentReceiver: BroadcastReceiver? = null

    abstract val locationLabel: TextView
    abstract val nameLabel: TextView

    /**
     * There are three fixed label and icon slots per language list, and bindUser fills them by
     * index.
     */
    abstract val spokenLabel0: TextView
    abstract val spokenLabel1: TextView
    abstract val spokenLabel2: TextView

    abstract val learningLabel0: TextView
    abstract val learningLabel1: TextView
    abstract val learningLabel2: TextView

    abstract val spokenIcon0: ImageView
    abstract val spokenIcon1: ImageView
    abstract val spokenIcon2: ImageView

    abstract val learningIcon0: ImageView
    abstract val learningIcon1: ImageView
    abstract val learningIcon2: ImageView

    abstract val aboutMeContainer: View
    abstract val aboutMeLabel: TextView
    abstract val photoPager: ViewPager
    abstract val pageIndicator: CircleIndicator

    abstract val commentsContainer: ViewGroup
    abstract val noCommentsView: View
    abstract val commentsSection: View

    protected val languageService: LanguageService by inject()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        }

        // Read once at creation from a boolean resource; showComments checks the same flag, so no
        // rows are built when the section is hidden.
        commentsSection.setVisible(appResources.getBoolean(R.bool.comments_enabled))
    }

    override fun onPause() {
        super.onPause()
        unregisterReceiver(commentReceiver)
    }

    override fun onResume() {
        super.onResume()

        // The extra "object" carries the pushed comment as a JSON string; the view model parses it
        // and reloads only if it targets this profile.
        val intentFilter = IntentFilter("com.braverix.braverix.v2.push.comment")
        commentReceiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                val objString = intent.getStringExtra("object")
                profileViewModel.onCommentPushed(objString)
            }
        }
        registerReceiver(commentReceiver, intentFilter)
    }

    /**
     * Shows one language slot, with the label text from the language service and the icon from the
     * level's small drawable.
     */
    private fun bindLanguage(label: TextView, icon: ImageView, ul: UserLanguageBasic) {
        label.text = ul.toDisplayString(languageService)
        label.setVisible(true)

        icon.setImageResource(ul.level.drawableSmall)
        icon.setVisible(true)
    }

    protected fun bindUser(user: User) {

        photoPager.adapter = LoadablePictureAdapter(user.allPhotos)
        pageIndicator.setViewPager(photoPager)

        locationLabel.text = user.locationForDisplay
        nameLabel.text = user.nameForDisplay

        // A null, empty or whitespace-only about text hides the whole container.
        val aboutMe =user.aboutMe
        if (aboutMe.isNullOrBlank()) {
            aboutMeContainer.visibility = View.GONE
        } else {
            aboutMeContainer.visibility = View.VISIBLE
            aboutMeLabel.text = user.aboutMe
        }

        // Every slot is hidden first so that rebinding a user with fewer languages leaves no stale
        // entries; two spoken languages make slots 0 and 1 visible while slot 2 stays hidden.
        listOf(
                spokenLabel0, spokenLabel1, spokenLabel2,
                learningLabel0, learningLabel1, learningLabel2,
                spokenIcon0, spokenIcon1, spokenIcon2,
                learningIcon0, learningIcon1, learningIcon2
        ).forEach {
            it.setVisible(false)
        }

        // Only indexes 0 to 2 match a branch, so a fourth or later language is not shown.
        user.languagesSpoken.forEachIndexed { index, ul ->
            when(index) {
                0 -> bindLanguage(spokenLabel0, spokenIcon0, ul)
                1 -> bindLanguage(spokenLabel1, spokenIcon1, ul)
                2 -> bindLanguage(spokenLabel2, spokenIcon2, ul)
            }
        }

        user.languagesLearning.forEachIndexed { index, ul ->
            when(index) {
                0 -> bindLanguage(learningLabel0, learningIcon0, ul)
                1 -> bindLanguage(learningLabel1, learningIcon1, ul)
                2 -> bindLanguage(learningLabel2, learningIcon2, ul)
            }
        }
    }

    protected fun showComments(comments: List<Comment>) {

        if (!appResources.getBoolean(R.bool.comments_enabled)) {
            return
        }

        with(commentsContainer) {
            // Rows are rebuilt from scratch each time, so the list mirrors the latest value; an
            // empty list leaves only the no-comments view shown.
            removeAllViews()
            noCommentsView.setVisible(comments.size == 0)
            comments.forEach { comment ->
                addCommentToList(comment)
            }
        }
    }

    private fun addCommentToList(comment: Comment) {
        val inflater = LayoutInflater.from(this)
        // Inflated against the container for its layout params but not attached, since addView at
        // the end adds it after all fields are set.
        val row = inflater.inflate(R.layout.item_profile_comment_row, commentsContainer, false)

        val picture: CircleImageView = row.findViewById(R.id.item_profile_comment_avatar)

        val sender: TextView = row.findViewById(R.id.labelMessageSender)
        val time: TextView = row.findViewById(R.id.labelMessageDate)
        val body: TextView = row.findViewById(R.id.labelMessageContent)
        val deleteButton: TextView = row.findViewById(R.id.message_delete)

        sender.text = comment.senderName
        body.text = comment.content
        time.text = comment.date

        // The avatar is fetched asynchronously through the shared Volley ImageLoader; with no
        // picture URL no request is made.
        comment.senderProfilePic?.let { pic ->
            IdmApplication.instance.imageLoader.get(pic, object : ImageLoader.ImageListener {
                override fun onErrorResponse(error: VolleyError) { }

                // Volley can call back immediately with a null bitmap before loading finishes, so
                // only a non-null bitmap replaces the picture; errors leave it unchanged.
                override fun onResponse(response: ImageLoader.ImageContainer, isImmediate: Boolean) {
                    if (response.bitmap != null) {
                        picture.setImageBitmap(response.bitmap)
                    }
                }
            })
        }

        picture.setOnClickListener {
            profileViewModel.openUserProfile(comment.senderId)
        }

        // Subclasses decide deletion rights; when allowed, deletion only proceeds after the user
        // confirms the dialog.
        if (canDeleteComment(comment)) {
            deleteButton.visibility = View.VISIBLE
            deleteButton.setOnClickListener {
                showConfirmation(Text(R.string.profile_delete_comment_confirm)) {
                    profileViewModel.deleteComment(comment.id)
                }
            }
        } else {
            deleteButton.setVisible(false)
        }

        commentsContainer.addView(row)
    }

    abstract fun canDeleteComment(comment: Comment): Boolean
}
