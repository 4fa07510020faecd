/*
 * Compares two texts word by word and renders the differing words highlighted. diffWords trims and
 * splits both strings on whitespace, runs DiffUtil over the two word lists and marks old words
 * that were removed and new words that were inserted. buildHighlightedText then joins such a list
 * with single spaces and wraps each run of adjacent marked words in one span from the supplied
 * creator, using appendWithSpan so that the span covers only the text just appended.
 */
package com.braverix.braverix.v2.util

import android.support.v7.util.DiffUtil
import android.support.v7.util.ListUpdateCallback
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.Spanned

fun List<CorrectableWord>.buildHighlightedText(spanCreator: () -> Any): SpannableString {
    val builder = SpannableStringBuilder()
    var markedWordsBuilder: StringBuilder? = null

    for (i in 0 until size) {
        if (this[i].marked) {
            // The first word of a run starts a new builder, and each later word in the run is
            // preceded by a single space.
            markedWordsBuilder?.append(" ") ?: run {
                markedWordsBuilder = StringBuilder()
            }

            markedWordsBuilder?.append(this[i].word)
        } else {
            // An unmarked word closes any open run, which is written as one span before this word
            // is added.
            markedWordsBuilder?.let {
                builder.append(" ").appendWithSpan(
                        text = it.toString(),
                        what = spanCreator(),
                        flags = Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                )

                markedWordsBuilder = null
            }

            builder.append(" ").append(this[i].word)
        }
    }

    // Flushes a run that reaches the end of the list, since no unmarked word follows to close it.
    markedWordsBuilder?.let {
        builder.append(" ").appendWithSpan(
                text = it.toString(),
                what = spanCreator(),
                flags = Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        )
    }

    // Every piece starts with a space, so trim drops the leading one; e.g. words a, [b], [c], d
    // give "a b c d" with "b c" in one span. An empty list gives empty text.
    return builder.trim().toSpannableString()
}

fun SpannableStringBuilder.appendWithSpan(text: CharSequence, what: Any, flags: Int): SpannableStringBuilder {
    // start is read before appending so the span covers only the new text.
    val start = this.length

    this.append(text)
    this.setSpan(what, start, this.length, flags)

    return this
}

/**
 * Splits on runs of whitespace; an empty string yields a single empty word, and a leading space
 * yields an empty first word, which is why diffWords trims first.
 */
fun String.splitWords() = split("\\s+".toPattern())

fun String.diffWords(editedString: String): Pair<List<CorrectableWord>, List<CorrectableWord>> {
    val oldWords = trim().splitWords().map { CorrectableWord(it, false) }
    val newWords = editedString.trim().splitWords().map { CorrectableWord(it, false) }

    // Words match only by exact string equality, case included.
    val result = DiffUtil.calculateDiff(object : DiffUtil.Callback() {
        override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
            return oldWords[oldItemPosition].word == newWords[newItemPosition].word
        }

        override fun getOldListSize() = oldWords.size

        override fun getNewListSize() = newWords.size

        override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
            return oldWords[oldItemPosition].word == newWords[newItemPosition].word
        }
    }, false)

    // Updates come from the end backwards, so a position counts the old words before it; the words
    // after it are already the new ones, which gives an insertion's index in newWords.
    var size = oldWords.size
    result.dispatchUpdatesTo(object : ListUpdateCallback {
        override fun onMoved(fromPosition: Int, toPosition: Int) {
            // Not called, as moves are not detected: a moved word comes as a removal and an
            // insertion, so it is marked on both sides.
            oldWords[fromPosition].marked = true
            newWords[toPosition].marked = true
        }

        override fun onInserted(position: Int, count: Int) {
            size += count
            // e.g. old [a, b] and new [a, x, b]: an insert at position 1 with count 1 makes size
            // 3, so start = 3 - (3 - 1) = 1, which marks x.
            val start = newWords.size - (size - position)
            for (i in start until start + count) {
                newWords[i].marked = true
            }
        }

        // areContentsTheSame gives the same answer as areItemsTheSame, so matched words never
        // differ in content and there is nothing to mark.
        override fun onChanged(position: Int, count: Int, payload: Any?) {
        }

        override fun onRemoved(position: Int, count: Int) {
            // Later updates sit at higher positions, so position here is still the removed words'
            // index in oldWords.
            size -= count
            for (i in position until position + count) {
                oldWords[i].marked = true
            }
        }
    })

    // When the texts have the same words, both lists come back with no word marked.
    return oldWords to newWords
}
