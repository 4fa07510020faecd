/*
 * Names each piece of profile data a user can lack, each with the string resource shown to ask for
 * it.
 */
package com.braverix.braverix.v2.model.api

import android.support.annotation.StringRes
import com.braverix.braverix.v2.R

enum class RequiredUserDataSegment(@StringRes val missingText: Int) {
    Photo(R.string.profile_add_photo),
    Name(R.string.profile_add_name),
    Screename(R.string.profile_add_screenname),
    Languages(R.string.profile_add_languages),
}
