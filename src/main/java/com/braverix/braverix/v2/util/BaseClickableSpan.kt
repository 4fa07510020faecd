/*
 * Base for clickable text spans drawn in one fixed colour, without underline or background;
 * subclasses supply onClick.
 */
package com.braverix.braverix.v2.util

import android.text.TextPaint
import android.text.style.ClickableSpan

abstract class BaseClickableSpan constructor(private val color: Int) : ClickableSpan() {

    override fun updateDrawState(ds: TextPaint) {
        ds.isUnderlineText = false
        ds.bgColor = 0
        ds.color = color
    }
}
