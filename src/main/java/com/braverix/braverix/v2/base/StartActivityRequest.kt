/*
 * Describes an activity launch with the target class, optional string extras, flags defaulting to
 * 0, and whether the calling screen finishes.
 */
package com.braverix.braverix.v2.base

import android.app.Activity

data class StartActivityRequest<A : Activity>( val activity: Class<A>,
                                               val extrasStrings: Map<String, String>? = null,
                                               val flags: Int = 0,
                                               val finishCaller: Boolean = false)
