/*
 * Shows the splash layout and records app start with the analytics and push managers. After a
 * two-second delay it opens WelcomeActivity without a transition animation and finishes itself;
 * a splash destroyed before then, e.g. left with back, drops the pending hand-over.
 */
package com.braverix.braverix.v2.viewController

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import com.braverix.braverix.v2.R
import com.braverix.braverix.v2.base.BaseActivity
import com.braverix.braverix.v2.logic.manager.AnalyticsManager
import com.braverix.braverix.v2.logic.manager.push.PushNotificationManager
import com.braverix.braverix.v2.viewController.onboarding.WelcomeActivity
import org.koin.android.ext.android.inject

class SplashActivity : BaseActivity() {

    private val delayMillis: Long = 2000
    private val handler = Handler()
    private val analyticsManager by inject<AnalyticsManager>()
    private val pushNotificationManager by inject<PushNotificationManager>()

    protected fun openWelcomeScreen() {
        val intent = Intent(this, WelcomeActivity::class.java)

        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION)
        startActivity(intent)

        // Zero resources suppress the enter and exit transitions, matching the no-animation flag.
        overridePendingTransition(0,0)

        // Finishing removes the splash from the back stack, so pressing back on the welcome screen
        // does not return here.
        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_splash)

        handler.postDelayed({
            openWelcomeScreen()
        }, delayMillis)

        // These run right after the delayed post is scheduled, so they happen before the welcome
        // screen opens.
        analyticsManager.trackAppStart()
        pushNotificationManager.onAppStart()
    }

    override fun onDestroy() {
        handler.removeCallbacksAndMessages(null)
        super.onDestroy()
    }
}
