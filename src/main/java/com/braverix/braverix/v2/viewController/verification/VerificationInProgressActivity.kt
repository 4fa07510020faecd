/*
 * Shown after the verification photo has been uploaded: the request is pending until it is
 * reviewed. Closing it returns to the existing TabsActivity, dropping the verification screens
 * stacked above it. A screen view is reported to analytics on every start.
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
import com.braverix.braverix.v2.viewController.main.TabsActivity
import org.koin.android.ext.android.inject

class VerificationInProgressActivity : BaseKotlinActivity(R.layout.activity_verification_in_progress) {
    private val analyticsManager: AnalyticsManager by inject()

    private fun returnToTabs() {
        val intent = Intent(this, TabsActivity::class.java)
        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
        startActivity(intent)
        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        findViewById<TextView>(R.id.buttonBack).setOnClickListener { returnToTabs() }
        findViewById<Button>(R.id.buttonDone).setOnClickListener { returnToTabs() }
    }

    override fun onBackPressed() {
        returnToTabs()
    }

    override fun onStart() {
        super.onStart()
        analyticsManager.trackActivityScreenView(this, AnalyticsScreens.verificationInProgressScreen)
    }
}
