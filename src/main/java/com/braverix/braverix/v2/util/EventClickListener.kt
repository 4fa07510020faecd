/*
 * Emits the given single event on every click of the view.
 */
package com.braverix.braverix.v2.util

import android.view.View

internal class EventClickListener(private val event: SingleSimpleLiveEvent) : View.OnClickListener {

    override fun onClick(v: View) {
        event.emit()
    }
}
