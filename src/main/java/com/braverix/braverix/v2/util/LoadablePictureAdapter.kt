/*
 * Pages through image URLs as LoadableImages, cropped by default.
 */
package com.braverix.braverix.v2.util

class LoadablePictureAdapter(images: List<String>, cropped: Boolean = true) : ImageViewPagerAdapter<LoadableImage>(
        images.map { LoadableImage(it) }, cropped)
