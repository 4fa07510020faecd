/*
 * Lets a screen expose the FragmentManager its fragment transactions run through.
 */
package com.braverix.braverix.v2.base.interfaces

import android.support.v4.app.FragmentManager

interface AppScreen {

    fun getScreenFragmentManager(): FragmentManager
}
