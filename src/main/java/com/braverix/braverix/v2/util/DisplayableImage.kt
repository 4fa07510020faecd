/*
 * Contract for images that render themselves into a given ImageView.
 */
package com.braverix.braverix.v2.util

import android.widget.ImageView

interface DisplayableImage {

    fun display(imageView: ImageView)

}
