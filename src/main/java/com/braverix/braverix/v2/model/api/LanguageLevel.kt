/*
 * Maps the four numeric proficiency levels to enum constants. Each constant carries a small
 * drawable, a big drawable and a description string. Jackson writes each level as its number and
 * reads it back.
 */
package com.braverix.braverix.v2.model.api

import android.support.annotation.DrawableRes
import android.support.annotation.StringRes
import com.fasterxml.jackson.annotation.JsonCreator
import com.fasterxml.jackson.annotation.JsonValue
import com.braverix.braverix.v2.R

enum class LanguageLevel(
        @JsonValue val value: Int,
        @DrawableRes val drawableSmall: Int,
        @DrawableRes val drawableBig: Int,
        @StringRes val description: Int) {
    Beginner(1, R.drawable.proficiency_level_small_1, R.drawable.proficiency_level_1, R.string.user_lang_prof_level_1),
    Intermediary(2, R.drawable.proficiency_level_small_2, R.drawable.proficiency_level_2, R.string.user_lang_prof_level_2),
    Conversational(3, R.drawable.proficiency_level_small_3, R.drawable.proficiency_level_3, R.string.user_lang_prof_level_3),
    Fluent(4, R.drawable.proficiency_level_small_4, R.drawable.proficiency_level_4, R.string.user_lang_prof_level_4);

    companion object {
        @JsonCreator
        @JvmStatic
        fun of(level: Int) =
                when(level) {
                    1 -> Beginner
                    2 -> Intermediary
                    3 -> Conversational
                    4 -> Fluent
                    else -> throw IllegalStateException("Incorrect language level")
                }
    }
}
