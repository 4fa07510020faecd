/*
 * The You tab, page 0 of TabsActivity, over YouViewModel. It shows the user's picture, name and
 * location with markers for a missing profile or missing languages, and the verification state.
 * Its buttons open my profile, the language editor, the blocked users, the privacy policy and the
 * terms, ask for verification (VerificationActivity), invite friends, log out and delete the
 * account; the last two ask for confirmation first. A logout, also the one after a deletion,
 * returns to the start of onboarding in a fresh task. The rate-us prompt is RateUsFragment, shown
 * in rateUsContainer while reviewPrompt is true; a review sent from it opens the store listing.
 * YouViewModel comes from the activity's store, so RateUsFragment reaches the same instance, and
 * its start requests go to TabsViewModel, which TabsActivity launches.
 */
package com.braverix.braverix.v2.viewController.myprofile.you

import android.arch.lifecycle.Observer
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.braverix.braverix.v2.R
import com.braverix.braverix.v2.base.BaseViewModelFragment
import com.braverix.braverix.v2.base.interfaces.replaceFragmentWithTransition
import com.braverix.braverix.v2.base.interfaces.showConfirmation
import com.braverix.braverix.v2.logic.manager.AnalyticsManager
import com.braverix.braverix.v2.logic.manager.AnalyticsScreens
import com.braverix.braverix.v2.model.Text
import com.braverix.braverix.v2.util.glide.loadImage
import com.braverix.braverix.v2.util.requireView
import com.braverix.braverix.v2.util.setVisible
import com.braverix.braverix.v2.viewController.main.TabsViewModel
import com.braverix.braverix.v2.viewController.onboarding.WelcomeActivity
import com.braverix.braverix.v2.viewController.verification.VerificationActivity
import org.koin.android.ext.android.inject
import org.koin.android.viewmodel.ext.android.sharedViewModel

class YouFragment : BaseViewModelFragment(R.layout.fragment_you) {

    companion object {
        /**
         * Result code EditProfileActivity sets after a save; MyProfileActivity passes the same
         * code on when it closes after an edit.
         */
        const val RESULT_EDIT_PROFILE = 999

        private val rateUsTag = "RATE_US"
    }

    override val viewModel: YouViewModel by sharedViewModel()
    override val activityViewModel: TabsViewModel by sharedViewModel()
    private val analyticsManager: AnalyticsManager by inject()

    private val storeListingUrl
        get() = "https://play.google.com/store/apps/details?id=${requireContext().packageName}"

    private fun showProfileData(data: YouViewModel.ProfileData) {
        requireView().findViewById<ImageView>(R.id.profilePicture).loadImage(data.currentPictureUrl)
        requireView().findViewById<TextView>(R.id.nameLabel).text = data.name
        requireView().findViewById<TextView>(R.id.locationLabel).text = data.location
        requireView().findViewById<View>(R.id.missingProfileIndicator).setVisible(data.missingProfileIndicator)
        requireView().findViewById<View>(R.id.missingLanguageIndicator).setVisible(data.missingLanguageIndicator)
    }

    /**
     * No state arrives when the status check fails, so the layout starts with only the verify
     * button shown.
     */
    private fun showVerificationState(state: YouViewModel.VerificationState) {
        requireView().findViewById<View>(R.id.verifiedContainer).setVisible(state.isVerified)
        requireView().findViewById<View>(R.id.verificationPendingLabel).setVisible(state.isPendingVerification)
        requireView().findViewById<View>(R.id.buttonVerify).setVisible(!state.isVerified && !state.isPendingVerification)
    }

    /**
     * The prompt fragment is added once and kept while the container is hidden.
     */
    private fun showReviewPrompt(visible: Boolean) {
        if (visible && getScreenFragmentManager().findFragmentByTag(rateUsTag) == null) {
            replaceFragmentWithTransition(R.id.rateUsContainer, RateUsFragment(), rateUsTag)
        }
        requireView().findViewById<View>(R.id.rateUsContainer).setVisible(visible)
    }

    private fun openVerification() {
        startActivity(Intent(requireContext(), VerificationActivity::class.java))
    }

    private fun openStoreListing() {
        startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(storeListingUrl)))
    }

    private fun inviteFriends() {
        viewModel.logInviteFriends()
        val intent = Intent(Intent.ACTION_SEND)
        intent.type = "text/plain"
        intent.putExtra(Intent.EXTRA_TEXT, getString(R.string.invite_friends_text, storeListingUrl))
        startActivity(Intent.createChooser(intent, getString(R.string.invite_friends)))
    }

    /**
     * The session is already cleared, so onboarding starts over as the only task.
     */
    private fun returnToOnboarding() {
        val intent = Intent(requireContext(), WelcomeActivity::class.java)
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        startActivity(intent)
        activity?.finish()
    }

    override fun onResume() {
        super.onResume()
        analyticsManager.trackFragmentScreenView(this, AnalyticsScreens.tabYouScreen)
        // Re-queries the status only after a verification was requested from here.
        viewModel.refreshVerificationStatus()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        view.findViewById<View>(R.id.buttonMyProfile).setOnClickListener { viewModel.openMyProfile() }
        view.findViewById<View>(R.id.buttonEditLanguages).setOnClickListener { viewModel.openEditLanguages() }
        view.findViewById<View>(R.id.buttonBlockedUsers).setOnClickListener { viewModel.openBlockList() }
        view.findViewById<View>(R.id.buttonPrivacyPolicy).setOnClickListener { viewModel.openPrivacyPolicy() }
        view.findViewById<View>(R.id.buttonTerms).setOnClickListener { viewModel.openTermsAndConditions() }
        view.findViewById<View>(R.id.buttonVerify).setOnClickListener { viewModel.requestVerification() }
        view.findViewById<View>(R.id.buttonInviteFriends).setOnClickListener { inviteFriends() }
        view.findViewById<View>(R.id.buttonLogout).setOnClickListener {
            showConfirmation(Text(R.string.log_out_confirm)) { viewModel.performLogout() }
        }
        view.findViewById<View>(R.id.buttonDeleteAccount).setOnClickListener {
            showConfirmation(Text(R.string.delete_account_confirm)) { viewModel.deleteAccount() }
        }

        // Null values are skipped; the observers are tied to this fragment's lifecycle.
        viewModel.profileData.observe(this, Observer { it?.let { showProfileData(it) } })
        viewModel.verificationState.observe(this, Observer { it?.let { showVerificationState(it) } })
        viewModel.reviewPrompt.observe(this, Observer { it?.let { showReviewPrompt(it) } })
        viewModel.verificationPromptEvent.observe(this, Observer { openVerification() })
        viewModel.logoutEvent.observe(this, Observer { returnToOnboarding() })
        viewModel.messageEvent.observe(this, Observer { openStoreListing() })
    }
}
