/*
 * ViewPager whose paging can be switched off: while swipeEnabled is false, both touch hooks return
 * false without calling the superclass, so dragging never changes the page.
 */
package com.braverix.braverix.v2.util.component

import android.content.Context
import android.support.v4.view.ViewPager
import android.util.AttributeSet
import android.view.MotionEvent
import com.braverix.braverix.v2.R

class LockableViewPager : ViewPager {

    var swipeEnabled = true

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        attrs?.let {
            val typedArray = context.obtainStyledAttributes(it, R.styleable.LockableViewPager)
            // A missing attribute defaults to true, and the typed array is recycled right after
            // this single read.
            swipeEnabled = typedArray.getBoolean(R.styleable.LockableViewPager_swipeEnabled, true)
            typedArray.recycle()
        }
    }

    override fun onInterceptTouchEvent(event: MotionEvent): Boolean {
        return if (swipeEnabled) {
            super.onInterceptTouchEvent(event)
        } else {
            // Not intercepting leaves every touch event to the child views.
            false
        }

    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        return if (swipeEnabled) {
            super.onTouchEvent(event)
        } else {
            false
        }
    }
}
