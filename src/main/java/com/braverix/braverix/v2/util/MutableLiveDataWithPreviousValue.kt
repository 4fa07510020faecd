package com.braverix.braverix.v2.util

import android.arch.lifecycle.MutableLiveData

class MutableLiveDataWithPreviousValue<T> : MutableLiveData<T>() {
    var previousValue: T? = null
        private set

    override fun setValue(value: T?) {
        // previousValue changes only when the new value differs from the current one, e.g. setting
        // 1, 2, 2 leaves previousValue at 1, not 2.
        previousValue = when(value) {
            getValue() -> previousValue
            else -> getValue()
        }

        super.setValue(value)
    }
}
