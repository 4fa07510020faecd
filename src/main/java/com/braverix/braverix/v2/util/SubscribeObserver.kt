/*
 * Hands every value, null included, to the callback unchanged.
 */
package com.braverix.braverix.v2.util

import android.arch.lifecycle.Observer

class SubscribeObserver(private val callback: (Any?) -> Unit) : Observer<Any?> {

    override fun onChanged(t: Any?) {
        callback(t)
    }
}
