/*
 * Word with a mutable marked flag; equality compares both fields, so changing marked changes
 * equality.
 */
package com.braverix.braverix.v2.util

data class CorrectableWord(val word: String, var marked: Boolean) {

    override fun equals(other: Any?): Boolean {
        return this === other ||
                other is CorrectableWord
                && this.word == other.word
                && this.marked == other.marked
    }

}
