/*
 * Passes each value to the callback and skips null values without calling it.
 */
package com.braverix.braverix.v2.util

import android.arch.lifecycle.Observer

class NonNullObserver<T>(private val callback: (T) -> Unit) : Observer<T> {

    override fun onChanged(t: T?) {
        if (t != null) callback(t)
    }
}
