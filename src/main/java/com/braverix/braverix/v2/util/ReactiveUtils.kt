/*
 * Bridges RxJava and LiveData. A top-level handler sorts errors RxJava could not deliver, and
 * extension functions map LiveData or push Maybe and Observable results into MutableLiveData on
 * the main thread. Each bind call returns its subscription, which must be disposed to stop
 * updates.
 */
package com.braverix.braverix.v2.util

import android.arch.lifecycle.LiveData
import android.arch.lifecycle.MutableLiveData
import android.arch.lifecycle.Transformations
import io.reactivex.Maybe
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.exceptions.UndeliverableException
import timber.log.Timber
import java.io.IOException
import java.net.SocketException

val uncaughtRxErrorHandler: (Throwable) -> Unit by lazy {
    { original: Throwable ->
        var error: Throwable? = original
        // Unwrap so the switch below sees the real error; for example, an UndeliverableException
        // around an IOException ends up ignored.
        if (error is UndeliverableException) {
            error = error.cause
        }

        // Programming errors go to the thread's uncaught-exception handler, and a null cause falls
        // through to the warning.
        when (error) {
            is NullPointerException, is IllegalArgumentException, is IllegalStateException ->
                Thread.currentThread().uncaughtExceptionHandler.uncaughtException(Thread.currentThread(), error)
            is IOException, is SocketException, is InterruptedException -> {
                // ignored
            }
            else -> {
                Timber.w(error, "Undeliverable exception received, not sure what to do")
            }
        }
    }
}

fun <T, R> LiveData<T>.mapLiveData(transform: (T) -> R): LiveData<R> {
    return Transformations.map(this, transform)
}

/**
 * An empty Maybe completes without touching liveData.
 */
fun <X> Maybe<X>.bindMaybeTo(liveData: MutableLiveData<in X>, errorHandler: (Throwable) -> Unit): Disposable {
    return this
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe( { liveData.setValue(it)  }, errorHandler)
}

fun <X> Observable<X>.bindObservableTo(liveData: MutableLiveData<in X>, errorHandler: (Throwable) -> Unit): Disposable {
    return this
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe( { liveData.setValue(it)  }, errorHandler)
}
