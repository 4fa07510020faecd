/*
 * Makes a clickable text span colored by default from the idmBlue color resource. Each click runs
 * the given callback.
 */
package com.braverix.braverix.v2.util

import android.support.annotation.ColorRes
import android.view.View
import com.braverix.braverix.v2.R

class SimpleClickableSpan(@ColorRes private val color: Int = appResources.getResourceColor(
        R.color.idmBlue), private val clickListener: () -> Unit) : BaseClickableSpan(color) {
    override fun onClick(widget: View?) = clickListener.invoke()
}
