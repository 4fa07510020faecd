/*
 * Small Android view and resource helpers: converting dp to pixels, reading colors and drawables,
 * querying and scrolling a RecyclerView, inflating child layouts, reading EditText input, lazily
 * binding views, toggling visibility, setting compound drawables, and showing or hiding the soft
 * keyboard. They work on their own, except that setDrawables loads through getDrawable and the Int
 * extension calls dpToPx.
 */
package com.braverix.braverix.v2.util

import android.app.Activity
import android.support.v4.app.Fragment
import android.content.Context
import android.content.res.Resources
import android.graphics.drawable.Drawable
import android.support.annotation.ColorRes
import android.support.annotation.DrawableRes
import android.support.annotation.IdRes
import android.support.v4.content.ContextCompat
import android.support.v4.content.res.ResourcesCompat
import android.support.v7.content.res.AppCompatResources
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.TextView

/**
 * Uses the system display density, not that of a given context, and rounds to the nearest pixel:
 * 10 dp at density 2.625 is 26.25 + 0.5, truncated to 26 px.
 */
inline fun dpToPx(dp: Int): Int {
    val metrics = Resources.getSystem().displayMetrics
    val px = dp * metrics.density
    return (px + 0.5f).toInt()
}

/**
 * The JvmName keeps this apart from the top-level dpToPx(Int), as both would otherwise compile to
 * a static method taking one int.
 */
@JvmName("dpToPxExt")
inline fun Int.dpToPx(): Int = dpToPx(this)

inline fun getContextColor(context: Context?, @ColorRes id: Int): Int {
    // Returns 1 when the context is null instead of looking up the color.
    return context?.let { ContextCompat.getColor(it, id) } ?: 1
}

inline fun getDrawable(context: Context, @DrawableRes id: Int): Drawable? {
    return AppCompatResources.getDrawable(context, id)
}

inline fun Resources.getResourceColor(@ColorRes id: Int): Int {
    // A null theme resolves the color without any theme attributes.
    return ResourcesCompat.getColor(this, id, null)
}

inline fun RecyclerView.getItemCount(): Int {
    // Zero when no adapter is set.
    return adapter?.itemCount ?: 0
}

inline fun RecyclerView.getLastVisiblePosition(): Int {
    // Only LinearLayoutManager and its subclasses are accepted; any other layout manager throws
    // IllegalStateException.
    val layoutManager = when (layoutManager) {
        is LinearLayoutManager -> layoutManager as LinearLayoutManager
        is GridLayoutManager -> layoutManager as GridLayoutManager
        else -> throw IllegalStateException("Operation unsupported for this LayoutManager")
    }

    return layoutManager.findLastVisibleItemPosition()
}

inline fun RecyclerView.scrollToLast() {
    // With no adapter or no items nothing scrolls; otherwise it scrolls to index count - 1, e.g. 4
    // for 5 items.
    val count = adapter?.itemCount ?: 0

    if (count > 0) {
        val last = count - 1

        scrollToPosition(last)
    }
}

/**
 * Works like scrollToLast but animates the scroll.
 */
inline fun RecyclerView.smoothScrollToLast() {
    val count = adapter?.itemCount ?: 0

    if (count > 0) {
        val last = count - 1

        smoothScrollToPosition(last)
    }
}

/**
 * With attach false the parent only supplies layout params, and the caller must add the returned
 * view itself.
 */
inline fun ViewGroup.inflate(childRes: Int, attach: Boolean = false): View {
    return LayoutInflater.from(context).inflate(childRes, this, attach)
}

inline fun EditText.getTextOrNull(): String? {
    // Blank input, such as only spaces, gives null; any other text is returned untrimmed.
    val text = text.toString()
    return if (text.isBlank()) null else text
}

inline fun <T : View> Activity.bindView(@IdRes id: Int): Lazy<T> {
    // The lookup waits until first use, so it can be declared before setContentView; NONE skips
    // locking, so the value must be read from one thread.
    return lazy(LazyThreadSafetyMode.NONE) {
        @Suppress("UNCHECKED_CAST")
        this.findViewById<View>(id) as T
    }
}

inline fun View.setVisible(visible: Boolean) {
    // Hidden views use GONE, so they take no layout space.
    visibility = if (visible) View.VISIBLE else View.GONE
}

inline fun TextView.setDrawables(@DrawableRes left: Int? = null,
                                 @DrawableRes top: Int? = null,
                                 @DrawableRes right: Int? = null,
                                 @DrawableRes bottom: Int? = null) {
    // A null id leaves that side without a drawable, and intrinsic bounds give each drawable its
    // own size.
    setCompoundDrawablesWithIntrinsicBounds(
            left?.let { getDrawable(context, it) },
            top?.let { getDrawable(context, it) },
            right?.let { getDrawable(context, it) },
            bottom?.let { getDrawable(context, it) }
    )
}

/**
 * Asks for the soft keyboard for the view that has the focus; nothing happens without one.
 */
fun Activity.showKeyboard() {
    val inputMethodManager = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
    currentFocus?.let { inputMethodManager.showSoftInput(it, InputMethodManager.SHOW_IMPLICIT) }
}

fun Activity.hideKeyboard() {
    val inputMethodManager = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
    // Uses the decor view's window token when nothing has focus, so the keyboard can still be
    // hidden.
    inputMethodManager.hideSoftInputFromWindow((currentFocus ?: window.decorView).windowToken, 0)
}

inline fun View.isVisible(): Boolean {
    // INVISIBLE and GONE both count as not visible.
    return visibility == View.VISIBLE
}

/**
 * The fragment's view, which must exist: between onCreateView and onDestroyView.
 */
fun Fragment.requireView(): View = view ?: throw IllegalStateException("Fragment $this did not return a View from onCreateView() or this was called before onCreateView().")
