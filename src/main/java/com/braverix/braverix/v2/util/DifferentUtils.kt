/*
 * Small helpers: app-wide Resources from the application instance, a Bundle of string pairs, a
 * weak-reference delegate factory, and list element replacement.
 */
package com.braverix.braverix.v2.util

import android.os.Bundle

import com.braverix.braverix.v2.IdmApplication

val appResources = IdmApplication.instance.resources

@Suppress("UNUSED")
fun bundleOf(vararg pair: Pair<String, String>): Bundle = Bundle().apply {
    pair.forEach { putString(it.first, it.second) }
}

@Suppress("UNUSED")
fun <T> weakDelegate(block: ((T?) -> Unit)? = null): WeakReferenceDelegate<T> =
        WeakReferenceDelegate(block)

@Suppress("UNUSED")
fun <E> List<E>.replaceAt(index: Int, element: E) = mapIndexed { i, value -> if (i == index) element else value }
