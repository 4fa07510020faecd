/*
 * Adapts a lambda to a LiveData Observer; function must be assigned before the first change.
 */
package com.braverix.braverix.v2.util

import android.arch.lifecycle.Observer

internal class FunctionObserver<T> : Observer<T> {
    lateinit var function: (T?) -> Unit
    override fun onChanged(t: T?) = function.invoke(t)
}
