/*
 * Shows a one-button alert in the popup theme, and the button only cancels it. Each call first
 * stores its context in a field, which keeps holding that context after the dialog appears.
 */
package com.braverix.braverix.v2.util

import android.app.AlertDialog
import android.content.Context
import android.view.ContextThemeWrapper

import com.braverix.braverix.v2.R

class DialogHelper {
    private var context: Context? = null

    fun showDialog(context: Context, title: String?, message: String, buttonTitle: String) {
        this.context = context

        val builder = AlertDialog.Builder(ContextThemeWrapper(this.context, R.style.popup_theme))

        builder.setTitle(title)
        builder.setMessage(message)

        builder.setNeutralButton(buttonTitle) { dialog, which -> dialog.cancel() }

        builder.show()
    }
}
