/*
 * Stand-in for com.mindorks.placeholderview.SwipeViewBuilder (com.mindorks:placeholderview), which no
 * registry here serves: SwipePlaceHolderView.getBuilder(), which sets how the view shows its cards.
 * Each setting applies at once. Only the setters the app calls are written.
 */
package com.mindorks.placeholderview

class SwipeViewBuilder internal constructor(private val swipeView: SwipePlaceHolderView) {

    /** How many cards of the stack are shown (and bound) at a time. */
    fun setDisplayViewCount(displayViewCount: Int): SwipeViewBuilder {
        swipeView.displayViewCount = displayViewCount
        swipeView.showCards()
        return this
    }

    /** Whether undoLastSwipe can bring back the last swiped card. */
    fun setIsUndoEnabled(undoEnabled: Boolean): SwipeViewBuilder {
        swipeView.isUndoEnabled = undoEnabled
        return this
    }

    fun setSwipeDecor(swipeDecor: SwipeDecor): SwipeViewBuilder {
        swipeView.swipeDecor = swipeDecor
        swipeView.showCards()
        return this
    }
}
