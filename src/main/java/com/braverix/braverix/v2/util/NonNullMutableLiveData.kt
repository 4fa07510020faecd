/*
 * Seeds a LiveData with an initial value. getValue throws IllegalStateException whenever the
 * stored value is null.
 */
package com.braverix.braverix.v2.util

import android.arch.lifecycle.MutableLiveData

class NonNullMutableLiveData<T>(initialValue: T) : MutableLiveData<T>() {
    init {
        value = initialValue
    }

    override fun getValue(): T {
        return super.getValue() ?: throw IllegalStateException("Only non-null values allowed")
    }
}
