/*
 * Text holds user-facing text as a string resource, a resource with format arguments, or a literal
 * string, and asString resolves it only when called. Resolution defaults to the application
 * instance as the Context, so callers without a Context can still get a String. The companion's
 * from overloads pick the variant by their arguments: resId alone gives TextRes, resId plus params
 * gives TextResWithParams, and a String gives TextString.
 */
package com.braverix.braverix.v2.model

import android.content.Context
import com.braverix.braverix.v2.IdmApplication

sealed class Text {
    data class TextRes(val resId: Int) : Text()

    data class TextResWithParams(val resId: Int, val params: Array<out Any>) : Text()

    data class TextString(val value: String) : Text()

    fun asString(context: Context = IdmApplication.instance) = when (this) {
        is TextRes -> context.getString(resId)
        is TextResWithParams -> context.getString(resId, *params)
        is TextString -> value
    }

    companion object {
        val empty: Text by lazy { from("") }

        fun from(resId: Int) = TextRes(resId)

        fun from(resId: Int, vararg params: Any) =
            TextResWithParams(resId, params)

        fun from(string: String) = TextString(string)
    }
}
