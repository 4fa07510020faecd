/*
 * Lets Disposable-based code remove a LiveData observer. dispose removes the observer at most
 * once. If the weak reference already reads null, nothing is removed and isDisposed stays false.
 */
package com.braverix.braverix.v2.util

import android.arch.lifecycle.LiveData
import android.arch.lifecycle.Observer
import io.reactivex.disposables.Disposable

class LiveDataDisposable<T>(private val liveData: LiveData<T>, observer: Observer<T>) : Disposable {

    private var weakObserver: Observer<T>? by weakDelegate()
    private var disposed = false

    // The observer is held through a weak reference
    init {
        weakObserver = observer
    }

    override fun isDisposed() = disposed

    override fun dispose() {
        weakObserver?.let {
            if(!disposed) {
                liveData.removeObserver(it)
                disposed = true
            }
        }
    }
}
