/*
 * Stand-in for com.kaopiz.kprogresshud.KProgressHUD (com.kaopiz:kprogresshud), which no registry here
 * serves. It keeps the library's builder calls that base/interfaces/BaseScreenKt.kt makes and shows the
 * spinner as a plain android.app.Dialog holding a platform ProgressBar.
 */
package com.kaopiz.kprogresshud

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.GradientDrawable
import android.view.Gravity
import android.view.Window
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.ProgressBar

class KProgressHUD private constructor(private val context: Context?) {

    enum class Style {
        SPIN_INDETERMINATE
    }

    private var style = Style.SPIN_INDETERMINATE
    private var cancellable = true
    private var dimAmount = 0f
    private var animationSpeed = 1
    private var dialog: Dialog? = null

    fun setStyle(style: Style): KProgressHUD {
        this.style = style
        return this
    }

    /** Whether the back key or a tap outside closes the HUD. */
    fun setCancellable(isCancellable: Boolean): KProgressHUD {
        cancellable = isCancellable
        dialog?.setCancelable(isCancellable)
        return this
    }

    /**
     * The library's spinner speed (1 is its normal pace). It is kept with the other settings, but
     * the platform ProgressBar drawn here turns at the platform's own fixed pace.
     */
    fun setAnimationSpeed(scale: Int): KProgressHUD {
        animationSpeed = scale
        return this
    }

    /** How much the screen behind the HUD is darkened, from 0 (not at all) to 1 (black). */
    fun setDimAmount(dimAmount: Float): KProgressHUD {
        if (dimAmount >= 0 && dimAmount <= 1) {
            this.dimAmount = dimAmount
        }
        return this
    }

    fun show(): KProgressHUD {
        if (!isShowing()) {
            dialog = buildDialog().apply { show() }
        }
        return this
    }

    fun isShowing(): Boolean = dialog?.isShowing == true

    fun dismiss() {
        dialog?.takeIf { it.isShowing }?.dismiss()
        dialog = null
    }

    private fun buildDialog(): Dialog {
        val density = context!!.resources.displayMetrics.density
        // Only the indeterminate spin style exists in this stand-in.
        val spinner = ProgressBar(context).apply { isIndeterminate = true }
        val padding = (16 * density).toInt()
        val frame = FrameLayout(context).apply {
            background = GradientDrawable().apply {
                setColor(Color.parseColor("#b0000000"))
                cornerRadius = 10 * density
            }
            setPadding(padding, padding, padding, padding)
            addView(spinner, FrameLayout.LayoutParams((48 * density).toInt(), (48 * density).toInt(), Gravity.CENTER))
        }
        return Dialog(context).apply {
            requestWindowFeature(Window.FEATURE_NO_TITLE)
            setContentView(frame)
            window?.let { window ->
                window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
                window.setDimAmount(dimAmount)
                window.setGravity(Gravity.CENTER)
            }
            setCancelable(cancellable)
        }
    }

    companion object {
        @JvmStatic
        fun create(context: Context?): KProgressHUD = KProgressHUD(context)
    }
}
