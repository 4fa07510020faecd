/*
 * Enables the view for true or null values and disables it only for false.
 */
package com.braverix.braverix.v2.util

import android.arch.lifecycle.Observer
import android.view.View

class EnabledObserver<T>(private val view: View) : Observer<T> {

    override fun onChanged(t: T?) {
        view.isEnabled = (t as Boolean?) != false
    }
}
