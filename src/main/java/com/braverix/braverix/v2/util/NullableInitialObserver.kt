/*
 * Passes every value, null included, straight to the callback with no filtering.
 */
package com.braverix.braverix.v2.util

import android.arch.lifecycle.Observer

internal class NullableInitialObserver<T>(private val callback: (T?) -> Unit) : Observer<T> {

    override fun onChanged(t: T?) {
        callback(t)
    }
}
