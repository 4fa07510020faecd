/*
 * Writes each value an RxJava Consumer receives into liveData, cast to T; liveData must be
 * assigned first.
 */
package com.braverix.braverix.v2.util

import android.arch.lifecycle.MutableLiveData
import io.reactivex.functions.Consumer

private class BindToConsumer<T> : Consumer<Any> {
    lateinit var liveData: MutableLiveData<T>

    override fun accept(t: Any) {
        @Suppress("UNCHECKED_CAST")
        liveData.value = t as T
    }
}
