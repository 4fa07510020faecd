/*
 * Stand-in for co.lujun.androidtagview.TagContainerLayout (co.lujun:androidtagview), which no registry
 * here serves. It shows the tags it is given as rounded TextViews, left to right, wrapping to a new
 * line when a row is full. Only the tags property the app sets is written.
 */
package co.lujun.androidtagview

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.util.TypedValue
import android.view.ViewGroup
import android.widget.TextView

class TagContainerLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ViewGroup(context, attrs, defStyleAttr) {

    private val density = context.resources.displayMetrics.density
    private val horizontalInterval = (5 * density).toInt()
    private val verticalInterval = (5 * density).toInt()

    private var tagList: List<String> = emptyList()

    /** The shown tags; setting them replaces every tag view. */
    var tags: List<String>
        get() = tagList
        set(value) {
            tagList = ArrayList(value)
            removeAllViews()
            value.forEach { addView(createTagView(it)) }
            requestLayout()
        }

    private fun createTagView(text: String): TextView = TextView(context).apply {
        this.text = text
        setSingleLine(true)
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f)
        setTextColor(Color.parseColor("#FF666666"))
        val h = (10 * density).toInt()
        val v = (4 * density).toInt()
        setPadding(h, v, h, v)
        background = GradientDrawable().apply {
            setColor(Color.parseColor("#33F44336"))
            setStroke((0.5f * density).toInt().coerceAtLeast(1), Color.parseColor("#88F44336"))
            cornerRadius = 15 * density
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val widthMode = MeasureSpec.getMode(widthMeasureSpec)
        val widthSize = MeasureSpec.getSize(widthMeasureSpec)
        val maxLineWidth = if (widthMode == MeasureSpec.UNSPECIFIED) Int.MAX_VALUE else widthSize - paddingLeft - paddingRight

        var lineWidth = 0
        var lineHeight = 0
        var usedWidth = 0
        var totalHeight = 0
        for (i in 0 until childCount) {
            val child = getChildAt(i)
            if (child.visibility == GONE) continue
            measureChild(child, widthMeasureSpec, heightMeasureSpec)
            val childWidth = minOf(child.measuredWidth, maxLineWidth)
            // A tag that does not fit after the others starts a new line.
            if (lineWidth > 0 && lineWidth + horizontalInterval + childWidth > maxLineWidth) {
                totalHeight += lineHeight + verticalInterval
                lineWidth = 0
                lineHeight = 0
            }
            lineWidth += (if (lineWidth > 0) horizontalInterval else 0) + childWidth
            lineHeight = maxOf(lineHeight, child.measuredHeight)
            usedWidth = maxOf(usedWidth, lineWidth)
        }
        totalHeight += lineHeight

        val width = if (widthMode == MeasureSpec.EXACTLY) widthSize else
            resolveSize(usedWidth + paddingLeft + paddingRight, widthMeasureSpec)
        setMeasuredDimension(width, resolveSize(totalHeight + paddingTop + paddingBottom, heightMeasureSpec))
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        val maxRight = r - l - paddingRight
        var x = paddingLeft
        var y = paddingTop
        var lineHeight = 0
        for (i in 0 until childCount) {
            val child = getChildAt(i)
            if (child.visibility == GONE) continue
            val childWidth = minOf(child.measuredWidth, maxRight - paddingLeft)
            if (x > paddingLeft && x + childWidth > maxRight) {
                x = paddingLeft
                y += lineHeight + verticalInterval
                lineHeight = 0
            }
            child.layout(x, y, x + childWidth, y + child.measuredHeight)
            x += childWidth + horizontalInterval
            lineHeight = maxOf(lineHeight, child.measuredHeight)
        }
    }
}
