package com.braverix.braverix.v2.util

import android.arch.lifecycle.LiveData
import android.arch.lifecycle.MediatorLiveData
import android.arch.lifecycle.Observer

/*
    Emits only when the new value differs from the last emitted one, e.g. for
    [5, 10, 15, 15, 15] the repeated 15s are skipped.
 */
fun <T> LiveData<T>.distinctUntilChanged(): LiveData<T> {
    val mediator = MediatorLiveData<T>()
    mediator.addSource(this, Observer {
        // Compares against the mediator's current value, so the first value equal to null is also
        // skipped.
        if (it != mediator.value) {
            mediator.value = it
        }
    })
    return mediator
}
