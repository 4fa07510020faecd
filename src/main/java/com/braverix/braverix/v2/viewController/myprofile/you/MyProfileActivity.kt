/*
 * Shows the signed-in user's own profile on top of BaseUserProfileActivity, which receives every
 * view through the overridden properties below and reads from the view model they share. onCreate
 * subscribes to the view model's user, interests and comments streams, so each new value
 * re-renders its section. The interests section and the missing-profile marker are drawn here. The
 * edit button opens EditProfileActivity, and any return from it closes this screen with result
 * code 999. A screen view is reported to analytics each time the activity starts.
 */
package com.braverix.braverix.v2.viewController.myprofile.you

import android.arch.lifecycle.Observer
import android.content.Intent
import android.os.Bundle
import android.support.v4.view.ViewPager
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import co.lujun.androidtagview.TagContainerLayout

import com.braverix.braverix.v2.R
import com.braverix.braverix.v2.logic.manager.AnalyticsManager
import com.braverix.braverix.v2.logic.manager.AnalyticsScreens
import com.braverix.braverix.v2.model.api.User
import com.braverix.braverix.v2.model.ui.Comment
import com.braverix.braverix.v2.util.bindView
import com.braverix.braverix.v2.util.setVisible
import com.braverix.braverix.v2.viewController.common.userprofile.BaseUserProfileActivity
import com.braverix.braverix.v2.viewController.common.userprofile.InterestsData
import com.braverix.braverix.v2.viewController.myprofile.editprofile.EditProfileActivity

import me.relex.circleindicator.CircleIndicator

import org.koin.android.ext.android.inject
import org.koin.android.viewmodel.ext.android.viewModel

class MyProfileActivity : BaseUserProfileActivity(R.layout.activity_my_profile) {
    /**
     * Every comment on one's own profile may be deleted, so this returns true whatever the comment
     * is.
     */
    override fun canDeleteComment(comment: Comment): Boolean {
        return true
    }

    fun buttonBack(view: View) {
        finish()
    }

    /**
     * Request code 999 is the value onActivityResult matches to recognise the return from the edit
     * screen.
     */
    fun buttonEdit(view: View) {
        startActivityForResult(Intent(this, EditProfileActivity::class.java), 999)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Only the request code is checked, not resultCode, so leaving the edit screen by any
        // route passes 999 back to this screen's caller and closes this profile.
        if (requestCode == 999) {
            setResult(YouFragment.RESULT_EDIT_PROFILE)
            finish()
        }
    }

    /**
     * These overrides hand the base class the views it fills, each bound through bindView to the
     * given layout id.
     */
    override val locationLabel: TextView by bindView(R.id.profileLocation)

    override val photoPager: ViewPager by bindView(R.id.slider)
    override val nameLabel: TextView by bindView(R.id.profileName)

    override val aboutMeContainer: View by bindView(R.id.containerAbout)
    override val aboutMeLabel: TextView by bindView(R.id.profileAbout)
    override val learningLabel0: TextView by bindView(R.id.langLearn1)
    override val learningLabel1: TextView by bindView(R.id.langLearn2)
    override val learningLabel2: TextView by bindView(R.id.langLearn3)
    override val spokenLabel0: TextView by bindView(R.id.langSpeak1)
    override val spokenLabel1: TextView by bindView(R.id.langSpeak2)
    override val spokenLabel2: TextView by bindView(R.id.langSpeak3)
    override val learningIcon0: ImageView by bindView(R.id.profLearn1)
    override val learningIcon1: ImageView by bindView(R.id.profLearn2)
    override val learningIcon2: ImageView by bindView(R.id.profLearn3)
    override val spokenIcon0: ImageView by bindView(R.id.profSpeak1)
    override val spokenIcon1: ImageView by bindView(R.id.profSpeak2)
    override val spokenIcon2: ImageView by bindView(R.id.profSpeak3)
    override val commentsSection: View by bindView(R.id.commentsContainer)
    override val commentsContainer: ViewGroup by bindView(R.id.commentList)
    override val noCommentsView: View by bindView(R.id.commentMore)
    override val pageIndicator: CircleIndicator by bindView(R.id.indicator)

    /**
     * Provided by Koin's viewModel delegate, and shared with the base class through the overridden
     * property.
     */
    override val viewModel: MyProfileViewModel by viewModel()
    override val profileViewModel get() = viewModel
    private val analyticsManager: AnalyticsManager by inject()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Two separate observers watch the same user stream: one renders the profile and the other
        // toggles the missing-profile marker. Both run on every new user value, and null values
        // are skipped.
        viewModel.userLiveData.observe(this, Observer<User> { user ->
            user?.let { bindUser(it) }
        })
        viewModel.userLiveData.observe(this, Observer<User> { user ->
            user?.let { showMissingProfileIndicator(it) }
        })
        viewModel.interestsData.observe(this, Observer<InterestsData> { data ->
            data?.let { showInterests(it) }
        })
        viewModel.commentsLiveData.observe(this, Observer<List<Comment>> { comments ->
            comments?.let { showComments(it) }
        })
    }

    private fun showInterests(data: InterestsData) {
        // An empty list hides the whole interests container. Otherwise the names are shown as
        // tags.
        if (data.list.size > 0) {
            findViewById<LinearLayout>(R.id.containerInterests).setVisible(true)
            findViewById<TagContainerLayout>(R.id.interests).tags = data.list
            // The label is hidden first so that text from an earlier update can't linger when
            // hasMore drops to zero. With 20 interests the view model sends 15 tags and hasMore 5,
            // so the label shows the plural text for 5. With 10 interests hasMore is 0 and the
            // label stays hidden.
            findViewById<TextView>(R.id.moreInterests).setVisible(false)

            // Only show the "more" label when some interests were left out
            data.hasMore.takeIf { it > 0 }?.let { hasMore ->
                findViewById<TextView>(R.id.moreInterests).text = resources.getQuantityString(R.plurals.my_profile_interests, hasMore, hasMore)
                findViewById<TextView>(R.id.moreInterests).setVisible(true)
            }
        } else {
            findViewById<LinearLayout>(R.id.containerInterests).setVisible(false)
        }
    }

    private fun showMissingProfileIndicator(user: User) {
        // The marker is visible exactly when personalInfoComplete is false.
        findViewById<ImageView>(R.id.missingProfileIndicator).setVisible(!user.personalInfoComplete)
    }

    override fun onStart() {
        super.onStart()

        // Tracked in onStart rather than onCreate, so coming back to the screen counts as another
        // view.
        analyticsManager.trackActivityScreenView(this, AnalyticsScreens.myProfileScreen)
    }
}
