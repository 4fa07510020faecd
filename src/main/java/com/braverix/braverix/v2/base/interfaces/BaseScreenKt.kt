/*
 * Confirmation, alert and progress HUD helpers for any BaseScreen. The dialogs are skipped when
 * getContext() returns null. The HUD helpers share the screen's progressHud field, so showing a
 * HUD first dismisses the one stored before.
 */
@file:JvmName("BaseScreenKt")

package com.braverix.braverix.v2.base.interfaces

import android.app.AlertDialog
import android.view.ContextThemeWrapper

import com.braverix.braverix.v2.R
import com.braverix.braverix.v2.model.Text
import com.braverix.braverix.v2.util.DialogHelper
import com.kaopiz.kprogresshud.KProgressHUD

/**
 * Cancel only closes the dialog, and action runs only when Yes is tapped.
 */
fun BaseScreen.showConfirmation(question: Text, action: () -> Unit) {
	getContext()?.let {
		val builder = AlertDialog.Builder(ContextThemeWrapper(it, R.style.popup_theme))
		builder.setTitle(it.getString(R.string.confirm))
			.setMessage(question.asString(it))
			.setNeutralButton(it.getString(R.string.cancel)) { dialog, _ -> dialog.cancel() }
			.setPositiveButton(it.getString(R.string.yes)) { _, _ ->
				// call the confirmation action
				action.invoke()
			}.show()
	}
}


fun BaseScreen.showAlert(title: Text, message: Text, buttonText: Text) {
	getContext()?.let { DialogHelper().showDialog(it, title.asString(), message.asString(), buttonText.asString()) }
}

/**
 * Hides any HUD already stored before showing a new one.
 */
fun BaseScreen.showProgressHud() {
	hideProgressHud()
	progressHud = KProgressHUD.create(getContext())
			.setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
			.setCancellable(false)
			.setAnimationSpeed(2)
			.setDimAmount(0.5f)
			.show()
}

fun BaseScreen.hideProgressHud() {
	// Leaves progressHud set; only showProgressHud replaces it.
	progressHud?.dismiss()
}
