/*
 * Top-level Text factory functions with constructor-like syntax that delegate to Text.from.
 */
@file:JvmName("TextKt")

package com.braverix.braverix.v2.model

fun Text(resId: Int): Text = Text.from(resId)

fun Text(string: String): Text = Text.from(string)
