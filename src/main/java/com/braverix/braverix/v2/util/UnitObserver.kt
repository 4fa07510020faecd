package com.braverix.braverix.v2.util

import android.arch.lifecycle.Observer

class UnitObserver(private val callback: () -> Unit) : Observer<Unit> {

    /**
     * The value is ignored, so a null emission still runs the callback.
     */
    override fun onChanged(t: Unit?) {
        callback()
    }
}
