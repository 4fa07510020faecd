/*
 * Carries no data: emit() sets Unit so the single observer fires, on the main thread.
 */
package com.braverix.braverix.v2.util

import android.support.annotation.MainThread

class SingleSimpleLiveEvent : SingleLiveEvent<Unit>() {

    @MainThread
    fun emit() {
        value = Unit
    }
}
