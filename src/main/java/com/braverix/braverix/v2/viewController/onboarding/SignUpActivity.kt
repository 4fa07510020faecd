/*
 * Email sign-up screen that checks the name, email and password fields are non-empty. It passes
 * their text to SignUpViewModel, or shows a generic error dialog when any field is empty. It also
 * offers a switch to SigninActivity and logs the screen view to analytics on every start.
 */
package com.braverix.braverix.v2.viewController.onboarding

import android.content.Intent
import android.view.View
import android.widget.EditText
import com.braverix.braverix.v2.R
import com.braverix.braverix.v2.base.BaseViewModelActivity
import com.braverix.braverix.v2.logic.manager.AnalyticsManager
import com.braverix.braverix.v2.logic.manager.AnalyticsScreens
import com.braverix.braverix.v2.util.DialogHelper
import org.koin.android.ext.android.inject
import org.koin.android.viewmodel.ext.android.viewModel

class SignUpActivity :BaseViewModelActivity(R.layout.activity_signup) {
    override fun getToolbarEnabled(): Boolean {
        return false
    }

    override val viewModel: SignUpViewModel by viewModel()

    private val analyticsManager: AnalyticsManager by inject()

    private fun areFieldsFilled(): Boolean {
         // The result is true only if all three fields hold at least one character, so a field of
         // only spaces passes.
         return (((findViewById<EditText>(R.id.fieldName).text.length != 0)
                 and (findViewById<EditText>(R.id.fieldEmail).text.length != 0))
                 and (findViewById<EditText>(R.id.fieldPassword).text.length != 0))
    }

    fun buttonSignup(view: View) {
            if (!areFieldsFilled()) {
                DialogHelper().showDialog(this, getString(R.string.error), getString(R.string.alert_form_generic_description), getString(R.string.ok))
            } else {
                viewModel.signUp(
                    findViewById<EditText>(R.id.fieldName).text.toString(),
                    findViewById<EditText>(R.id.fieldEmail).text.toString(),
                    findViewById<EditText>(R.id.fieldPassword).text.toString()
                )
            }
    }

    fun buttonSignupLogin(view: View) {
        startActivity(Intent(this, SigninActivity::class.java))
        // Finishing replaces this screen with sign-in rather than keeping both on the back stack.
        finish()
    }

    override fun onStart() {
        super.onStart()
        analyticsManager.trackActivityScreenView(this, AnalyticsScreens.signUpEmailScreen)
    }

}
