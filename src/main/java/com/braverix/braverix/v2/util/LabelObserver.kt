/*
 * Shows each value, cast to String, as the TextView's text and clears any error shown.
 */
package com.braverix.braverix.v2.util

import android.arch.lifecycle.Observer
import android.widget.TextView

class LabelObserver<T>(private val view: TextView) : Observer<T> {

    override fun onChanged(t: T?) {
        view.text = t as String?
        view.error = null
    }
}
