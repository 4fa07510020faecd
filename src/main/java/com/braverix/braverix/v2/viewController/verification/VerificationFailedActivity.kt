/*
 * Shown by VerificationActivity when the purchase of the verification badge fails. It tells the
 * user nothing was bought, offers another try through VerificationActivity and reports a screen
 * view to analytics on every start.
 */
package com.braverix.braverix.v2.viewController.verification

import android.content.Intent
import android.os.Bundle
import android.widget.Button
import android.widget.TextView
import com.braverix.braverix.v2.R
import com.braverix.braverix.v2.base.BaseKotlinActivity
import com.braverix.braverix.v2.logic.manager.AnalyticsManager
import com.braverix.braverix.v2.logic.manager.AnalyticsScreens
import org.koin.android.ext.android.inject

class VerificationFailedActivity : BaseKotlinActivity(R.layout.activity_verification_failed) {
    private val analyticsManager: AnalyticsManager by inject()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        findViewById<TextView>(R.id.buttonBack).setOnClickListener { finish() }
        // Starts the purchase screen again and closes this one.
        findViewById<Button>(R.id.buttonTryAgain).setOnClickListener {
            startActivity(Intent(this, VerificationActivity::class.java))
            finish()
        }
    }

    override fun onStart() {
        super.onStart()
        analyticsManager.trackActivityScreenView(this, AnalyticsScreens.verificationFailedScreen)
    }
}
