/*
 * Text styling helpers: applySpan puts each given span over the first occurrence of a substring
 * and returns the same string, and toSpannableString wraps any text so spans can be set on it.
 */
package com.braverix.braverix.v2.util

import android.text.SpannableString
import android.text.Spanned

inline fun SpannableString.applySpan(substring: String, vararg spans: Any): SpannableString {
    val indexOfStart = this.toString().indexOf(substring)
    val indexOfEnd = indexOfStart + substring.length

    spans.forEach { span ->
        this.setSpan(span, indexOfStart, indexOfEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
    }

    return this
}

inline fun CharSequence.toSpannableString() = SpannableString(this)
