/*
 * Passes every value, null included, on to the callback.
 */
package com.braverix.braverix.v2.util

import android.arch.lifecycle.Observer

class NullableObserver<T>(private val callback: (T?) -> Unit) : Observer<T> {

    override fun onChanged(t: T?) {
        callback(t)
    }
}
