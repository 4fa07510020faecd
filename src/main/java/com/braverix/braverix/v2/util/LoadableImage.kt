/*
 * Shows an image from a URL through loadImageWithListener. It passes a placeholder drawable that
 * defaults to placeholder_hi and may be null.
 */
package com.braverix.braverix.v2.util

import android.widget.ImageView
import com.braverix.braverix.v2.R
import com.braverix.braverix.v2.util.glide.loadImageWithListener

class LoadableImage(private val url: String, private val placeholderImage: Int? = R.drawable.placeholder_hi) : DisplayableImage {
    override fun display(imageView: ImageView) {
        imageView.loadImageWithListener(url, placeholderImage)
    }
}
