/*
 * Shows a drawable resource in an ImageView, resolving it through appResources.getDrawableCompat
 * on each display call.
 */
package com.braverix.braverix.v2.util

import android.support.annotation.DrawableRes
import android.widget.ImageView
import com.braverix.braverix.v2.util.glide.getDrawableCompat

class ResourceImage(@DrawableRes private val imageRes: Int) : DisplayableImage {
    override fun display(imageView: ImageView) {
        imageView.setImageDrawable(appResources.getDrawableCompat(imageRes))
    }
}
