/*
 * Handles email sign-in. The sign-in button checks that both fields are filled, then passes their
 * text to SignInViewModel.login; otherwise it shows a generic form error. The forgot-password
 * dialog sends a non-blank email to the view model. Each passwordResetEvent, observed from
 * onCreate, shows the reset-success dialog.
 */
package com.braverix.braverix.v2.viewController.onboarding

import android.arch.lifecycle.Observer
import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AlertDialog
import android.text.InputType
import android.view.View
import android.widget.EditText
import com.braverix.braverix.v2.R
import com.braverix.braverix.v2.base.BaseViewModelActivity
import com.braverix.braverix.v2.logic.manager.AnalyticsManager
import com.braverix.braverix.v2.logic.manager.AnalyticsScreens
import com.braverix.braverix.v2.util.DialogHelper
import org.koin.android.ext.android.inject
import org.koin.android.viewmodel.ext.android.viewModel

class SigninActivity : BaseViewModelActivity(R.layout.activity_signin) {

    override val viewModel: SignInViewModel by viewModel()

    private val analyticsManager: AnalyticsManager by inject()

    private fun showResetSuccessDialog() {
        DialogHelper().showDialog(this, getString(R.string.forgot_password_title), getString(R.string.forgot_password_success), getString(R.string.ok))
    }

    /**
     * Only emptiness is checked, so a whitespace-only entry passes and the email format is not
     * validated here.
     */
    private fun isFormValid(): Boolean {
        val emailFilled = findViewById<EditText>(R.id.fieldEmail).text.isNotEmpty()
        val passwordFilled = findViewById<EditText>(R.id.fieldPassword).text.isNotEmpty()
        return passwordFilled && emailFilled
    }

    override fun isNotificationsEnabled(): Boolean {
        return toolbarVisible
    }

    /**
     * Finishing takes sign-in off the back stack before sign-up opens.
     */
    fun buttonCreateAccount(view: View) {
        startActivity(Intent(this, SignUpActivity::class.java))
        finish()
    }

    fun buttonSignin(view: View) {
        if (isFormValid()) {
            viewModel.login(findViewById<EditText>(R.id.fieldEmail).text.toString(), findViewById<EditText>(R.id.fieldPassword).text.toString())
        } else {
            DialogHelper().showDialog(this, getString(R.string.error), getString(R.string.alert_form_generic_description), getString(R.string.ok))
        }
    }

    fun forgotPassword(view: View) {
        val builder = AlertDialog.Builder(this)
        builder.setTitle(getString(R.string.forgot_password_title))
        builder.setMessage(getString(R.string.forgot_password_message))

        val input = EditText(this)
        // Combines the plain text class with the email-address variation.
        input.inputType = InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS or InputType.TYPE_CLASS_TEXT

        input.setHint(R.string.forgot_password_placeholder)
        builder.setView(input)

        builder.setPositiveButton(getString(R.string.ok)) { _, _ ->
            input.text.toString().takeIf { it.isNotBlank() }?.let {
                viewModel.forgotPassword(it)
            }
        }
        builder.setNegativeButton(getString(R.string.cancel)) { dialog, _ -> dialog.cancel() }

        builder.show()
    }

    /**
     * It is never set to true in this class, so isNotificationsEnabled always returns false here.
     */
    private var toolbarVisible = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The observer is bound to this activity's lifecycle, and it ignores the event value: any
        // emission shows the success dialog.
        viewModel.getPasswordResetEvent().observe(this, Observer {
            showResetSuccessDialog()
        })
    }

    /**
     * Tracking in onStart logs a view every time the activity comes back to the foreground.
     */
    override fun onStart() {
        super.onStart()
        analyticsManager.trackActivityScreenView(this, AnalyticsScreens.signInEmailScreen)
    }
}
