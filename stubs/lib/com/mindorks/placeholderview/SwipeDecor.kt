/*
 * Stand-in for com.mindorks.placeholderview.SwipeDecor (com.mindorks:placeholderview), which no registry
 * here serves: the size, placement and motion of the cards of a SwipePlaceHolderView. Only the setters
 * the app calls are written.
 */
package com.mindorks.placeholderview

import android.view.Gravity
import android.view.ViewGroup

class SwipeDecor {

    internal var viewWidth = ViewGroup.LayoutParams.MATCH_PARENT
    internal var viewHeight = ViewGroup.LayoutParams.MATCH_PARENT
    internal var viewGravity = Gravity.CENTER
    internal var paddingTop = 0
    internal var swipeRotationAngle = 15
    internal var relativeScale = 0f

    /** The card width, in pixels. */
    fun setViewWidth(viewWidth: Int): SwipeDecor {
        this.viewWidth = viewWidth
        return this
    }

    /** The card height, in pixels. */
    fun setViewHeight(viewHeight: Int): SwipeDecor {
        this.viewHeight = viewHeight
        return this
    }

    /** Where the cards sit in the view, a android.view.Gravity value. */
    fun setViewGravity(viewGravity: Int): SwipeDecor {
        this.viewGravity = viewGravity
        return this
    }

    /** How far, in pixels, each card of the stack shows below the one above it. */
    fun setPaddingTop(paddingTop: Int): SwipeDecor {
        this.paddingTop = paddingTop
        return this
    }

    /** The card's rotation, in degrees, when it has been dragged by its own width. */
    fun setSwipeRotationAngle(swipeRotationAngle: Int): SwipeDecor {
        this.swipeRotationAngle = swipeRotationAngle
        return this
    }

    /** How much smaller each card of the stack is than the one above it, as a fraction of its size. */
    fun setRelativeScale(relativeScale: Float): SwipeDecor {
        this.relativeScale = relativeScale
        return this
    }
}
