/*
 * Stand-in for com.mindorks.placeholderview.annotations.swipe.SwipeOut (com.mindorks:placeholderview), which no
 * registry here serves. On a card method: called when the card has been swiped out (to the left).
 * SwipePlaceHolderView reads it by reflection when it binds a card.
 */
package com.mindorks.placeholderview.annotations.swipe

@Target(AnnotationTarget.FUNCTION)
@Retention(AnnotationRetention.RUNTIME)
annotation class SwipeOut
