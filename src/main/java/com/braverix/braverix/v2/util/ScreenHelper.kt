package com.braverix.braverix.v2.util

import android.graphics.Point
import android.view.WindowManager

object ScreenHelper {

    /** The display's size in pixels; zero without a window manager. */
    fun getScreenSize(windowManager: WindowManager?): Point {
        val size = Point()
        windowManager?.defaultDisplay?.getSize(size)
        return size
    }
}
