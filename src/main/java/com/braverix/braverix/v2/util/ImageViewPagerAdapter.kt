/*
 * Feeds a ViewPager one ImageView per image. Each page is inflated from either the cropped or the
 * resized layout, added to the container, filled by the image's display call and returned as the
 * page key. destroyItem removes that same view, and isViewFromObject matches pages by comparing
 * the view with the key.
 */
package com.braverix.braverix.v2.util

import android.support.v4.view.PagerAdapter
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.braverix.braverix.v2.R

abstract class ImageViewPagerAdapter<E : DisplayableImage>(images: List<E>, private val cropped: Boolean) : PagerAdapter() {

    private val images = images

    override fun getCount(): Int {
        return images.size
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val imageView = container.inflate(if (cropped) R.layout.gallery_image_view_cropped else R.layout.gallery_image_view_resized) as ImageView
        container.addView(imageView)

        images[position].display(imageView)
        return imageView
    }

    override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
        container.removeView(obj as View)
    }

    override fun isViewFromObject(view: View, obj: Any): Boolean {
        // value equality (equals), not identity (===)
        return view == obj
    }
}
