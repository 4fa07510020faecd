package com.braverix.braverix.v2.util

import android.arch.lifecycle.LifecycleOwner
import android.arch.lifecycle.MutableLiveData
import android.arch.lifecycle.Observer
import android.support.annotation.MainThread
import timber.log.Timber
import java.util.concurrent.atomic.AtomicBoolean

/**
 * A lifecycle-aware observable that sends only new updates after subscription.
 *
 *
 * This avoids a common problem with events: on configuration change (like rotation) an update
 * can be emitted if the observer is active. This LiveData only calls the observer if there's an
 * explicit call to setValue().
 *
 *
 * Note that only one observer is going to be notified of changes.
 */
open class SingleLiveEvent<T>(private val removeOldObservers: Boolean = false) : MutableLiveData<T>() {

    private var owner: LifecycleOwner? = null

    /**
     * Set on each setValue and cleared by the first wrapper that delivers it, so a re-subscribe or
     * rotation does not replay the last value.
     */
    private val pending = AtomicBoolean(false)

    /**
     * Only one wrapper sees the pending flag; with several observers, whichever runs first
     * consumes the event and the rest are skipped.
     */
    @MainThread
    override fun observe(owner: LifecycleOwner, observer: Observer<T>) {
        if (removeOldObservers) {
            this.owner?.let {
                Timber.d("Removing old observers from $it")
                removeObservers(it)
            }

            // Remember this owner so the next observe call can drop its observers before adding
            // new ones.
            this.owner = owner
        }

        if (hasActiveObservers()) {
            Timber.w("Multiple observers registered but only one will be notified of changes.")
        }

        // Observe the internal MutableLiveData
        super.observe(owner, Observer<T> { t ->
            if (pending.compareAndSet(true, false)) {
                observer.onChanged(t)
            }
        })
    }

    override fun removeObservers(owner: LifecycleOwner) {
        super.removeObservers(owner)

        // Forget the stored owner so a later observe does not try to remove it again.
        if (this.owner == owner) {
            this.owner = null
        }
    }

    @MainThread
    override fun setValue(t: T?) {
        // The flag must be raised before super.setValue, which dispatches synchronously to the
        // wrapper that checks it.
        pending.set(true)
        super.setValue(t)
    }
}
