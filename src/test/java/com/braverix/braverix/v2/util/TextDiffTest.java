/*
 * Tests the word diff used by the correction view, and the highlighted text built from its result.
 * diffWords compares an original with a corrected sentence and returns each side's words, marking
 * those with no match on the other side. buildHighlightedText joins words with single spaces and
 * puts one span over each run of marked words.
 */
package com.braverix.braverix.v2.util;

import static org.junit.Assert.assertEquals;

import android.text.SpannableString;
import android.text.style.StyleSpan;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import kotlin.Pair;
import org.junit.Test;
import com.braverix.braverix.v2.HostTest;

/** The correction view's word diff: the words that differ are marked and shown as spans. */
public class TextDiffTest extends HostTest {

    @Test
    public void marksOnlyTheChangedWordsWhenCountsDiffer() {
        // Here the shared words he, to and school stay unmarked. Only go is marked on the left,
        // and yesterday, went and the on the right.
        Pair<List<CorrectableWord>, List<CorrectableWord>> diff =
                TextUtilsKt.diffWords("he go to school", "yesterday he went to the school");
        assertEquals(Arrays.asList("go"), marked(diff.getFirst()));
        assertEquals(Arrays.asList("yesterday", "went", "the"), marked(diff.getSecond()));
        // The same pair swapped gives the same marks on the swapped sides. The extra leading and
        // trailing spaces must not create empty words.
        diff = TextUtilsKt.diffWords("yesterday he went to the school", " he go to school ");
        assertEquals(Arrays.asList("yesterday", "went", "the"), marked(diff.getFirst()));
        assertEquals(Arrays.asList("go"), marked(diff.getSecond()));
        // A moved word counts as changed. Only have, which sits at a different place in the order,
        // is marked on both sides.
        diff = TextUtilsKt.diffWords("I a red car have", "I have a red car");
        assertEquals(Arrays.asList("have"), marked(diff.getFirst()));
        assertEquals(Arrays.asList("have"), marked(diff.getSecond()));
    }

    @Test
    public void joinsWithSingleSpacesAndSpansEachRun() {
        List<CorrectableWord> words = Arrays.asList(new CorrectableWord("I", true), new CorrectableWord("has", true),
                new CorrectableWord("a", false), new CorrectableWord("red", false), new CorrectableWord("car", true));
        // The span factory is a lambda, so each run gets its own StyleSpan. One span object set
        // twice on a Spannable keeps only its last range.
        SpannableString text = TextUtilsKt.buildHighlightedText(words, () -> new StyleSpan(1));
        assertEquals("I has a red car", text.toString());
        List<String> spans = new ArrayList<>();
        for (Object span : text.getSpans(0, text.length(), StyleSpan.class)) {
            spans.add(text.subSequence(text.getSpanStart(span), text.getSpanEnd(span)).toString());
        }
        assertEquals(Arrays.asList("I has", "car"), spans);
    }

    /**
     * Collects the marked words in order, so assertions compare sequences, not sets.
     */
    private static List<String> marked(List<CorrectableWord> words) {
        List<String> marked = new ArrayList<>();
        for (CorrectableWord w : words) if (w.getMarked()) marked.add(w.getWord());
        return marked;
    }
}
