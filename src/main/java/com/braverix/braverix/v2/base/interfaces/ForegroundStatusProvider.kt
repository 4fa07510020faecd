/*
 * Lets a component report and update whether it is in the foreground.
 */
package com.braverix.braverix.v2.base.interfaces

interface ForegroundStatusProvider {

    fun isInForeground(): Boolean

    fun setInForeground(foreground: Boolean)
}
