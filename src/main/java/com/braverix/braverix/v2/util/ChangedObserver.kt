package com.braverix.braverix.v2.util

import android.arch.lifecycle.Observer

/**
 * An observer that only makes a [callback] when source value is changed.
 *
 * @param T The type of the parameter
 *
 * @see NonNullObserver
 */
internal class ChangedObserver<T>(private val source: MutableLiveDataWithPreviousValue<T>, private val callback: (T) -> Unit) : Observer<T> {

    override fun onChanged(t: T?) {
        // Skips nulls and values equal to the source's previousValue, so a repeat of the same
        // value does not fire.
        if (t != null && t != source.previousValue) {
            callback(t)
        }
    }
}
