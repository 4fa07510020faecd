/*
 * Runs the callback on every global layout pass it is registered for.
 */
package com.braverix.braverix.v2.util

import android.view.ViewTreeObserver

class GlobalLayoutListener(private val callback: (() -> Unit)) : ViewTreeObserver.OnGlobalLayoutListener {

    override fun onGlobalLayout() {
        callback()
    }
}
