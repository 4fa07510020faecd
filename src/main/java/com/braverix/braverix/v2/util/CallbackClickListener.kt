/*
 * Runs the given callback on every click of the view.
 */
package com.braverix.braverix.v2.util

import android.view.View

class CallbackClickListener(private val callback: (() -> Unit)) : View.OnClickListener {

    override fun onClick(v: View) {
        callback()
    }
}
