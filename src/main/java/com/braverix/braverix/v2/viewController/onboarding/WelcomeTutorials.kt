/*
 * Presents a three-page tutorial. An inner FragmentStatePagerAdapter fills a ViewPager with one
 * ConnectFragment per page, and a CircleIndicator follows the same pager. The next button opens
 * AllowAccessActivity without finishing this one, and each start logs a screen view.
 */
package com.braverix.braverix.v2.viewController.onboarding

import android.content.Intent
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentStatePagerAdapter
import android.support.v4.view.ViewPager
import android.view.View
import com.braverix.braverix.v2.R
import com.braverix.braverix.v2.base.BaseKotlinActivity
import com.braverix.braverix.v2.logic.manager.AnalyticsManager
import com.braverix.braverix.v2.logic.manager.AnalyticsScreens
import me.relex.circleindicator.CircleIndicator
import org.koin.android.ext.android.inject

class WelcomeTutorials : BaseKotlinActivity(R.layout.activity_connect) {



    private val analyticsManager: AnalyticsManager by inject()


    companion object {
        // Must match the branches in getItem, because any count above 3 sends the adapter into its
        // throwing else branch.
        private var pageCount = 3
    }

    fun callNext(view: View) {
        Intent(this, AllowAccessActivity::class.java).also { onboardingIntent ->
            startActivity(onboardingIntent)
        }
    }

    override fun isNotificationsEnabled(): Boolean {
        return toolbarVisible
    }

    /**
     * Never changed, so isNotificationsEnabled always returns false for this activity.
     */
    private var toolbarVisible = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val mPager = findViewById<ViewPager>(R.id.pager)
        mPager.adapter = ScreenSlidePagerAdapter(supportFragmentManager)
        val indicator = findViewById<CircleIndicator>(R.id.indicator)
        // The adapter is assigned before the indicator is bound, so the pager already has its
        // pages when the indicator attaches.
        indicator.setViewPager(findViewById(R.id.pager))
    }

    override fun onStart() {
        super.onStart()
        analyticsManager.trackActivityScreenView(this, AnalyticsScreens.welcomeTutorialsScreen)
    }

    private inner class ScreenSlidePagerAdapter(fm: FragmentManager) : FragmentStatePagerAdapter(fm) {
        override fun getCount(): Int = pageCount

        /**
         * Positions 0 to 2 map to the first, second and third screen numbers. For example,
         * position 1 builds newInstance(secondScreenNumber).
         */
        override fun getItem(position: Int): Fragment {
            return when (position) {
                0 -> ConnectFragment.newInstance(ConnectFragment.firstScreenNumber)
                1 -> ConnectFragment.newInstance(ConnectFragment.secondScreenNumber)
                2 -> ConnectFragment.newInstance(ConnectFragment.thirdScreenNumber)
                else -> {
                    throw IllegalStateException("Not allowed")
                }
            }
        }

    }
}
