/*
 * Entry screen of onboarding that offers Facebook login or a route to email sign-up, and reports
 * the screen to analytics each time it starts. The Facebook button goes through EntranceViewModel,
 * and activity results coming back here are handed on to that view model's CallbackManager.
 */
package com.braverix.braverix.v2.viewController.onboarding

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import com.braverix.braverix.v2.R
import com.braverix.braverix.v2.base.BaseViewModelActivity
import com.braverix.braverix.v2.logic.manager.AnalyticsManager
import com.braverix.braverix.v2.logic.manager.AnalyticsScreens
import org.koin.android.ext.android.inject
import org.koin.android.viewmodel.ext.android.viewModel

class EntranceActivity: BaseViewModelActivity(R.layout.activity_entrance) {
    override val viewModel: EntranceViewModel by viewModel()

    override fun getToolbarEnabled(): Boolean {
        return false
    }

    private val analyticsManager: AnalyticsManager by inject()

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The Facebook SDK delivers login results only through this forwarding, so without it the
        // login started by loginWithFacebook receives no result.
        viewModel.getCallbackManager().onActivityResult(requestCode, resultCode, data)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        findViewById<Button>(R.id.buttonFacebook).setOnClickListener { _ ->
            viewModel.loginWithFacebook(this@EntranceActivity)
        }
    }

    /**
     * Takes a View as click handlers do; the parameter is not read.
     */
    fun buttonEmailAction(view: View) {
        startActivity(Intent(this, SignUpActivity::class.java))
    }

    fun buttonBackAction(view: View) {
        finish()
    }

    override fun onStart() {
        super.onStart()
        // Runs in onStart, so coming back from sign-up logs the screen again.
        analyticsManager.trackActivityScreenView(this, AnalyticsScreens.getStartedScreen)
    }
}
