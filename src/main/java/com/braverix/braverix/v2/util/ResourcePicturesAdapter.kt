/*
 * Pages through drawable resource ids as ResourceImages, resized by default.
 */
package com.braverix.braverix.v2.util

class ResourcePicturesAdapter(images: List<Int>, cropped: Boolean = false) : ImageViewPagerAdapter<ResourceImage>(
        images.map { ResourceImage(it) }, cropped)
