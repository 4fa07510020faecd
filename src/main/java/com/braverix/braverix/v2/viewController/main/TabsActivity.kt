/*
 * Hosts the three main tabs in a ViewPager and reacts to TabsViewModel. Page selections are
 * reported to the view model, platformAccessBlocked shows or hides the incomplete-profile overlay,
 * and specialAction switches tabs. On creation it checks location services and permission, then
 * either hands a LocationHelper to the view model or opens the allow-access screen. It also
 * withholds chat-message notifications while the Chats tab is current, and it lets the visible
 * tab's child fragments consume back presses first.
 */
package com.braverix.braverix.v2.viewController.main

import android.arch.lifecycle.Observer
import android.content.Intent
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentStatePagerAdapter
import android.support.v4.view.ViewPager
import android.view.View
import android.widget.LinearLayout
import com.braverix.braverix.v2.R
import com.braverix.braverix.v2.base.BaseViewModelActivity
import com.braverix.braverix.v2.base.interfaces.replaceFragmentWithTransition
import com.braverix.braverix.v2.logic.manager.push.InAppNotification
import com.braverix.braverix.v2.logic.manager.push.NewChatMessageInAppNotification
import com.braverix.braverix.v2.model.AppPreferences
import com.braverix.braverix.v2.util.LocationHelper
import com.braverix.braverix.v2.util.setVisible
import com.braverix.braverix.v2.viewController.chat.ChatListFragment
import com.braverix.braverix.v2.viewController.myprofile.you.YouFragment
import com.braverix.braverix.v2.viewController.onboarding.AllowAccessActivity
import com.braverix.braverix.v2.viewController.people.PeopleFragment
import kotlinx.android.synthetic.main.activity_tabs.*
import org.koin.android.ext.android.inject
import org.koin.android.viewmodel.ext.android.viewModel

class TabsActivity : BaseViewModelActivity(R.layout.activity_tabs) {

    override val viewModel by viewModel<TabsViewModel>()

    val appPreferences by inject<AppPreferences>()

    /**
     * Tab order is You, People, Chats; getPageTitle, getItem, handleSpecialAction and the chat
     * check in displayInAppNotification all rely on these positions.
     */
    private val tabsContentAdapter = object : FragmentStatePagerAdapter(supportFragmentManager) {
        // Must match the three positions handled in getPageTitle and getItem, which throw for any
        // other position.
        override fun getCount(): Int {
            return 3
        }

        override fun getPageTitle(position: Int): CharSequence? {
            return getString(when(position) {
                0 -> R.string.you
                1 -> R.string.people
                2 -> R.string.chats
                else -> throw IllegalStateException("")
            })
        }

        override fun getItem(position: Int): Fragment {
            return when (position) {
                0 -> YouFragment()
                1 -> PeopleFragment()
                2 -> ChatListFragment()
                else -> throw IllegalStateException("")
            }
        }
    }

    private fun handleSpecialAction(action: TabsViewModel.SpecialAction) {
        when(action) {
            // Worldwide maps to the People tab (1), while both profile-edit actions land on the
            // You tab (0).
            TabsViewModel.SpecialAction.showWorldwide -> {
                viewPager.currentItem = 1
            }
            TabsViewModel.SpecialAction.showEditProfile,
            TabsViewModel.SpecialAction.showLanguages -> {
                viewPager.currentItem = 0
            }
        }
    }

    private fun showOverlay(visible: Boolean) {

        // Each true value puts a new IncompleteProfileFragment into the container under the
        // INCOMPLETE_PROFILE tag. A false value only hides the container and leaves the fragment
        // attached.
        if (visible) {
            replaceFragmentWithTransition(R.id.overlayContainer, IncompleteProfileFragment(),
                    "INCOMPLETE_PROFILE")
        }

        overlayContainer.setVisible(visible)
    }

    override fun displayInAppNotification(notification: InAppNotification) {
        // Chat-message notifications are dropped only while the Chats tab (2) is current; all
        // other notifications, and any notification shown on other tabs, go to the base handler.
        if (viewPager.currentItem != 2 || notification !is NewChatMessageInAppNotification) {
            super.displayInAppNotification(notification)
        }
    }

    fun buttonTutorialOverlay(v: View) {
        // Recording the tutorial as completed happens before the overlay is hidden, so the
        // preference is saved even though the view is only made GONE.
        appPreferences.completedSwipeTutorial = true

        findViewById<LinearLayout>(R.id.tutorialOverlay).visibility = View.GONE
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        viewPager.adapter = tabsContentAdapter
        // With three pages, a limit of 2 keeps every tab alive on both sides of the current one,
        // so switching tabs does not recreate them.
        viewPager.offscreenPageLimit = 2
        viewPager.currentItem = 0

        tabLayout.setupWithViewPager(viewPager)
        // Setting item 0 above happens before this listener exists, so the view model learns a
        // position only from later page changes.
        viewPager.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) {
                viewModel.updatePlatformAccessState(position)
            }
        })

        viewModel.platformAccessBlocked.observe(this, Observer {
            it?.let { showOverlay(it) }
        })

        viewModel.specialAction.observe(this, Observer {
            it?.let {
                handleSpecialAction(it)
            }
        })

        checkLocationAccess()
    }

    /**
     * Back first pops the shown tab's own back stack (the People tab's location search back to the
     * worldwide list); the pager's fragments are not the activity's primary navigation fragment.
     */
    override fun onBackPressed() {
        // none stops at the first visible fragment whose child back stack popped; only when no
        // visible fragment had anything to pop does the activity handle back itself.
        if (supportFragmentManager.fragments.none { it.userVisibleHint && it.childFragmentManager.popBackStackImmediate() }) {
            super.onBackPressed()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    override fun onResume() {
        super.onResume()

        // When the view model reports a pending reload, resuming jumps to the People tab (1),
        // which also triggers updatePlatformAccessState through the page listener.
        if (viewModel.takeReloadPending()) {
            viewPager.currentItem = 1
        }
    }

    fun openAllowAccessScreen() {
        val intent = Intent(this, AllowAccessActivity::class.java)
        intent.putExtra("finish_after_enabled", true)
        startActivity(intent)
    }

    fun checkLocationAccess() {
        LocationHelper(this).let {

            // Both location services and permission are required; if either is missing, the
            // allow-access screen opens each time this runs, and onCreate runs it once per
            // activity creation.
            if (it.isLocationEnabled() && it.hasLocationPermission()) {
                viewModel.handleLocation(it)
            } else {
                openAllowAccessScreen()
            }

        }
    }
}
