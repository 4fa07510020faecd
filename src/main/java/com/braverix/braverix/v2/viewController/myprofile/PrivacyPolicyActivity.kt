/*
 * Shows the privacy policy page bundled in the app's assets inside a WebView and reports a screen
 * view to analytics. The page is loaded once per creation of the activity, while the screen view
 * is reported on every start.
 */
package com.braverix.braverix.v2.viewController.myprofile

import android.os.Bundle
import android.webkit.WebView
import com.braverix.braverix.v2.R
import com.braverix.braverix.v2.base.BaseKotlinActivity
import com.braverix.braverix.v2.logic.manager.AnalyticsManager
import com.braverix.braverix.v2.logic.manager.AnalyticsScreens
import org.koin.android.ext.android.inject

class PrivacyPolicyActivity : BaseKotlinActivity(R.layout.activity_privacypolicy) {
    private val analyticsManager: AnalyticsManager by inject()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val webview = findViewById<WebView>(R.id.webview)
        val webSettings = webview.settings
        webSettings.builtInZoomControls = false
        findViewById<WebView>(R.id.webview).loadUrl("file:///android_asset/privacy_policy.html")
    }

    override fun onStart() {
        super.onStart()
        // Tracking here rather than in onCreate counts each return to this screen, such as coming
        // back from the background, and not only its first creation.
        analyticsManager.trackActivityScreenView(this, AnalyticsScreens.privacyPolicyScreen)
    }
}
