/*
 * Property delegate that keeps its value only through a weak reference, so reads return null once
 * the object is collected, and passes every assignment to an optional observer.
 */
package com.braverix.braverix.v2.util

import java.lang.ref.WeakReference
import kotlin.reflect.KProperty

class WeakReferenceDelegate<T>(private val observer: ((T?) -> Unit)?) {

    private var ref: WeakReference<T?>? = null

    operator fun getValue(thisRef: Any?, property: KProperty<*>): T? {
        return ref?.get()
    }

    operator fun setValue(thisRef: Any?, property: KProperty<*>, value: T?) {
        // Assigning null drops the reference entirely instead of wrapping null.
        this.ref = value?.let { WeakReference(it) }
        observer?.invoke(value)
    }
}
