/*
 * Stand-in for com.mindorks.placeholderview.annotations.swipe.SwipeInState (com.mindorks:placeholderview), which no
 * registry here serves. On a card method: called while the card is dragged to the right (the swipe-in side).
 * SwipePlaceHolderView reads it by reflection when it binds a card.
 */
package com.mindorks.placeholderview.annotations.swipe

@Target(AnnotationTarget.FUNCTION)
@Retention(AnnotationRetention.RUNTIME)
annotation class SwipeInState
