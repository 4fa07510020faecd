/*
 * Shows the welcome screen, whose buttons lead to the tutorial or the entrance screen. It skips
 * the screen when a signed-in user has completed signup. In that case it starts TabsActivity in a
 * fresh task and finishes, so back does not return here.
 */
package com.braverix.braverix.v2.viewController.onboarding

import android.content.Intent
import android.os.Bundle
import android.view.View
import com.braverix.braverix.v2.R
import com.braverix.braverix.v2.base.BaseActivity
import com.braverix.braverix.v2.logic.manager.AnalyticsManager
import com.braverix.braverix.v2.logic.manager.AnalyticsScreens
import com.braverix.braverix.v2.logic.manager.SessionManager
import com.braverix.braverix.v2.viewController.main.TabsActivity
import org.koin.android.ext.android.inject

class WelcomeActivity : BaseActivity() {

    private val sessionManager: SessionManager by inject()
    private val analyticsManager: AnalyticsManager by inject()


    fun buttonGetStartedAction(view: View) {
        startActivity(Intent(this, WelcomeTutorials::class.java))
    }

    fun buttonSkipAction(view: View) {
        startActivity(Intent(this, EntranceActivity::class.java))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_welcome)

        // Check is user is already signedIn
        if (sessionManager.currentUser != null) {
            // A signed-in user whose completeSignup is null stays on the welcome screen, just like
            // a signed-out user.
            if (sessionManager.currentUser!!.completeSignup != null) {
                val homeIntent = Intent(this, TabsActivity::class.java)
                // NEW_TASK combined with CLEAR_TASK clears the existing task, so TabsActivity
                // becomes its root.
                homeIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                startActivity(homeIntent)
                finish()
            }
        }
    }

    override fun onStart() {
        super.onStart()
        analyticsManager.trackActivityScreenView(this, AnalyticsScreens.welcomeScreen)
    }
}
