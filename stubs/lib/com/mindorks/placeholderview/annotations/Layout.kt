/*
 * Stand-in for com.mindorks.placeholderview.annotations.Layout (com.mindorks:placeholderview), which no
 * registry here serves. On a card class: the layout inflated for the card.
 * SwipePlaceHolderView reads it by reflection when it binds a card.
 */
package com.mindorks.placeholderview.annotations

@Target(AnnotationTarget.CLASS)
@Retention(AnnotationRetention.RUNTIME)
annotation class Layout(val value: Int)
