/*
 * Extension helpers that swap the fragment shown in a container on any AppScreen. Each one builds
 * a single transaction on the screen's FragmentManager, replaces the container's content and
 * commits it. They differ only in back-stack handling and in an optional fade.
 */
@file:JvmName("AppScreenKt")

package com.braverix.braverix.v2.base.interfaces

import android.os.Build
import android.support.annotation.IdRes
import android.support.v4.app.Fragment
import android.transition.Fade

/**
 * Replaces whatever the container holds, and Back does not undo it.
 */
fun AppScreen.replaceFragment(@IdRes containerId: Int, fragment: Fragment, fragmentTag: String) {
	this.getScreenFragmentManager().beginTransaction()
		.replace(containerId, fragment, fragmentTag)
		.disallowAddToBackStack()
		.commit()
}

/**
 * Back pops this transaction and brings back the previous fragment; a null backStackName leaves
 * the entry unnamed.
 */
fun AppScreen.replaceFragmentWithBackStack(@IdRes containerId: Int, fragment: Fragment, fragmentTag: String, backStackName: String?) {
	this.getScreenFragmentManager().beginTransaction()
		.replace(containerId, fragment, fragmentTag)
		.addToBackStack(backStackName)
		.commit()
}

/**
 * Fades only when the caller asks and the API level is KitKat or higher; otherwise it acts like
 * replaceFragment.
 */
fun AppScreen.replaceFragmentWithTransition(@IdRes containerId: Int, fragment: Fragment, fragmentTag: String? = null, withTransition: Boolean = false) {
	val transaction = this.getScreenFragmentManager().beginTransaction()
	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && withTransition) {
		// The outgoing fragment is looked up before the replace; if the container is empty, no
		// exit fade is set.
		getScreenFragmentManager().findFragmentById(containerId)?.exitTransition = Fade()
		fragment.enterTransition = Fade()
	}
	transaction.replace(containerId, fragment, fragmentTag)
		.disallowAddToBackStack()
		.commit()
}
