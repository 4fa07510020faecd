/*
 * Stand-in for com.mindorks.placeholderview.annotations.swipe.SwipeCancelState (com.mindorks:placeholderview), which no
 * registry here serves. On a card method: called when a drag ends short of a swipe and the card goes back to its place.
 * SwipePlaceHolderView reads it by reflection when it binds a card.
 */
package com.mindorks.placeholderview.annotations.swipe

@Target(AnnotationTarget.FUNCTION)
@Retention(AnnotationRetention.RUNTIME)
annotation class SwipeCancelState
