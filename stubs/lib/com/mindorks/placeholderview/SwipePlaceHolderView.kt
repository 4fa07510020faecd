/*
 * Stand-in for com.mindorks.placeholderview.SwipePlaceHolderView (com.mindorks:placeholderview), which
 * no registry here serves: a stack of swipe cards. Each card is a plain object whose class carries the
 * library's annotations; a card is bound by reflection when it comes into view (its @Layout inflated,
 * its @View fields found by id, its @Resolve methods called). The top card follows a touch drag, calling
 * @SwipeInState (dragged right) or @SwipeOutState (dragged left) as it moves; let go past a third of its
 * width, it is swiped (@SwipeIn to the right, @SwipeOut to the left), else it goes back
 * (@SwipeCancelState). Only the members the app calls are written.
 */
package com.mindorks.placeholderview

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.FrameLayout
import com.mindorks.placeholderview.annotations.Layout
import com.mindorks.placeholderview.annotations.Resolve
import com.mindorks.placeholderview.annotations.swipe.SwipeCancelState
import com.mindorks.placeholderview.annotations.swipe.SwipeIn
import com.mindorks.placeholderview.annotations.swipe.SwipeInState
import com.mindorks.placeholderview.annotations.swipe.SwipeOut
import com.mindorks.placeholderview.annotations.swipe.SwipeOutState
import java.lang.reflect.Field
import java.lang.reflect.InvocationTargetException
import java.lang.reflect.Method
import kotlin.math.abs

open class SwipePlaceHolderView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    /** A card object and, while it is shown, its bound view. */
    private class Card(val resolver: Any) {
        var view: View? = null
    }

    internal var displayViewCount = 20
    internal var isUndoEnabled = false
    internal var swipeDecor = SwipeDecor()

    val builder = SwipeViewBuilder(this)

    /** The cards not yet swiped, the top one first. */
    private val cards = mutableListOf<Card>()

    /** The last swiped card, while undo is enabled. */
    private var lastSwiped: Card? = null

    private val touchSlop = ViewConfiguration.get(context).scaledTouchSlop
    private var downX = 0f
    private var downY = 0f
    private var dragging = false

    /** Adds a card at the bottom of the stack; it is bound when it comes into view. */
    fun addView(resolver: Any): SwipePlaceHolderView {
        cards.add(Card(resolver))
        showCards()
        return this
    }

    /** Swipes the top card away, in (to the right) or out (to the left), as a drag would. */
    fun doSwipe(isSwipeIn: Boolean) {
        cards.firstOrNull()?.let { swipe(it, isSwipeIn) }
    }

    /** Puts the last swiped card back on top, back in its place and plain state. */
    fun undoLastSwipe() {
        val card = lastSwiped ?: return
        lastSwiped = null
        cards.add(0, card)
        card.view?.let { view ->
            view.animate().cancel()
            view.translationX = 0f
            view.rotation = 0f
            if (view.parent == null) super.addView(view)
        }
        invoke(card.resolver, SwipeCancelState::class.java)
        showCards()
    }

    /** Removes every card, shown or waiting. */
    override fun removeAllViews() {
        cards.clear()
        lastSwiped = null
        super.removeAllViews()
    }

    /**
     * Binds and shows the first displayViewCount cards, unbinds the ones after them, and lays the
     * shown ones out as a stack: each lower card a step further down and a little smaller.
     */
    internal fun showCards() {
        cards.forEachIndexed { position, card ->
            val view = card.view
            if (position >= displayViewCount) {
                if (view != null) {
                    removeView(view)
                    card.view = null
                }
            } else if (view == null) {
                card.view = bind(card.resolver).also { super.addView(it, 0) }
            }
        }
        val shown = cards.take(displayViewCount).mapNotNull { it.view }
        shown.forEachIndexed { position, view ->
            view.layoutParams = FrameLayout.LayoutParams(swipeDecor.viewWidth, swipeDecor.viewHeight, swipeDecor.viewGravity)
            val scale = 1 - position * swipeDecor.relativeScale
            view.scaleX = scale
            view.scaleY = scale
            view.translationY = (position * swipeDecor.paddingTop).toFloat()
        }
        // The top card is drawn last, above the others; cards still flying off stay above it.
        shown.asReversed().forEach { it.bringToFront() }
        (0 until childCount).map { getChildAt(it) }.filter { it !in shown }.forEach { it.bringToFront() }
    }

    private fun bind(resolver: Any): View {
        val layout = resolver.javaClass.getAnnotation(Layout::class.java)
            ?: throw IllegalArgumentException("${resolver.javaClass.name} has no @Layout")
        val view = LayoutInflater.from(context).inflate(layout.value, this, false)
        fields(resolver.javaClass).forEach { field ->
            field.getAnnotation(com.mindorks.placeholderview.annotations.View::class.java)?.let { annotation ->
                field.isAccessible = true
                field.set(resolver, view.findViewById(annotation.value))
            }
        }
        invoke(resolver, Resolve::class.java)
        return view
    }

    private fun swipe(card: Card, isSwipeIn: Boolean) {
        cards.remove(card)
        lastSwiped = if (isUndoEnabled) card else null
        card.view?.let { view ->
            val distance = maxOf(width, view.width) * 1.5f
            view.animate()
                .translationX(if (isSwipeIn) distance else -distance)
                .rotation((if (isSwipeIn) 1 else -1) * swipeDecor.swipeRotationAngle * 1.5f)
                .setDuration(SWIPE_ANIM_TIME)
                .withEndAction {
                    removeView(view)
                    if (lastSwiped !== card) card.view = null
                }
        }
        showCards()
        invoke(card.resolver, if (isSwipeIn) SwipeIn::class.java else SwipeOut::class.java)
    }

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        when (ev.actionMasked) {
            MotionEvent.ACTION_DOWN -> startDrag(ev)
            MotionEvent.ACTION_MOVE -> if (!dragging && cards.isNotEmpty() && abs(ev.rawX - downX) > touchSlop) dragging = true
        }
        return dragging
    }

    override fun onTouchEvent(ev: MotionEvent): Boolean {
        val card = cards.firstOrNull() ?: return false
        val view = card.view ?: return false
        when (ev.actionMasked) {
            MotionEvent.ACTION_DOWN -> startDrag(ev)
            MotionEvent.ACTION_MOVE -> {
                val dx = ev.rawX - downX
                if (!dragging && abs(dx) > touchSlop) dragging = true
                if (dragging) {
                    view.translationX = dx
                    view.translationY = ev.rawY - downY
                    view.rotation = dx / maxOf(view.width, 1) * swipeDecor.swipeRotationAngle
                    if (dx > 0) invoke(card.resolver, SwipeInState::class.java)
                    if (dx < 0) invoke(card.resolver, SwipeOutState::class.java)
                }
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                if (dragging) {
                    dragging = false
                    val dx = ev.rawX - downX
                    if (ev.actionMasked == MotionEvent.ACTION_UP && abs(dx) > maxOf(view.width, 1) / 3f) {
                        swipe(card, dx > 0)
                    } else {
                        view.animate().translationX(0f).translationY(0f).rotation(0f).setDuration(SWIPE_ANIM_TIME)
                        invoke(card.resolver, SwipeCancelState::class.java)
                    }
                }
            }
        }
        return true
    }

    private fun startDrag(ev: MotionEvent) {
        downX = ev.rawX
        downY = ev.rawY
        dragging = false
    }

    private fun fields(type: Class<*>): List<Field> =
        generateSequence(type) { it.superclass }.flatMap { it.declaredFields.asSequence() }.toList()

    private fun methods(type: Class<*>): List<Method> =
        generateSequence(type) { it.superclass }.flatMap { it.declaredMethods.asSequence() }.toList()

    /** Calls the card's methods that carry [annotation]. */
    private fun invoke(resolver: Any, annotation: Class<out Annotation>) {
        methods(resolver.javaClass).filter { it.isAnnotationPresent(annotation) }.forEach { method ->
            method.isAccessible = true
            try {
                method.invoke(resolver)
            } catch (e: InvocationTargetException) {
                throw e.targetException
            }
        }
    }

    private companion object {
        const val SWIPE_ANIM_TIME = 200L
    }
}
