/*
 * Stand-in for com.mindorks.placeholderview.annotations.View (com.mindorks:placeholderview), which no
 * registry here serves. On a card field: the id of the view in the card's layout that is put in the field.
 * SwipePlaceHolderView reads it by reflection when it binds a card.
 */
package com.mindorks.placeholderview.annotations

@Target(AnnotationTarget.FIELD)
@Retention(AnnotationRetention.RUNTIME)
annotation class View(val value: Int)
