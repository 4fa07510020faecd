/*
 * Handles only the first non-null value: it unregisters from the LiveData, then calls back, while
 * null values keep it waiting.
 */
package com.braverix.braverix.v2.util

import android.arch.lifecycle.LiveData
import android.arch.lifecycle.Observer

class OnceObserver(private val liveData: LiveData<Any>, private val callback: (Any) -> Unit) : Observer<Any> {

    override fun onChanged(t: Any?) {
        if (t != null) {
            liveData.removeObserver(this)

            callback(t)
        }
    }
}
