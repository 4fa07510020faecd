/*
 * Shows the terms of service page bundled in the app's assets inside a WebView and reports a
 * screen view to analytics. The page is loaded once per creation of the activity, while the screen
 * view is reported on every start.
 */
package com.braverix.braverix.v2.viewController.myprofile

import android.os.Bundle
import android.webkit.WebView
import com.braverix.braverix.v2.R
import com.braverix.braverix.v2.base.BaseKotlinActivity
import com.braverix.braverix.v2.logic.manager.AnalyticsManager
import com.braverix.braverix.v2.logic.manager.AnalyticsScreens
import org.koin.android.ext.android.inject

class TermsServiceActivity : BaseKotlinActivity(R.layout.activity_termsservice) {
    private val analyticsManager: AnalyticsManager by inject()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val webview = findViewById<WebView>(R.id.webview)
        val webSettings = webview.settings
        webSettings.builtInZoomControls = false
        findViewById<WebView>(R.id.webview).loadUrl("file:///android_asset/terms_of_service.html")
    }

    override fun onStart() {
        super.onStart()
        // The terms screen is reported under the analytics key termsOfUseScreen, so any analytics
        // for this page are found under that name.
        analyticsManager.trackActivityScreenView(this, AnalyticsScreens.termsOfUseScreen)
    }
}
