/*
 * Stand-in for com.mindorks.placeholderview.annotations.Resolve (com.mindorks:placeholderview), which no
 * registry here serves. On a card method: called once the card's views are bound, to fill them.
 * SwipePlaceHolderView reads it by reflection when it binds a card.
 */
package com.mindorks.placeholderview.annotations

@Target(AnnotationTarget.FUNCTION)
@Retention(AnnotationRetention.RUNTIME)
annotation class Resolve
