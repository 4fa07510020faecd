/*
 * Handles only the first value, null included: it unregisters itself from the LiveData before
 * calling the callback.
 */
package com.braverix.braverix.v2.util

import android.arch.lifecycle.LiveData
import android.arch.lifecycle.Observer

class OnceNullableObserver(private val liveData: LiveData<Any?>, private val callback: (Any?) -> Unit) : Observer<Any?> {

    override fun onChanged(t: Any?) {
        liveData.removeObserver(this)

        callback(t)
    }
}
