/*
 * Checks that EmojiTypefaceSpan.ensure marks runs of emoji with spans that cover whole surrogate
 * pairs. runs() lists each span as start-end and sorts the list, so the order getSpans returns
 * does not matter.
 */
package com.sylarix.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.graphics.Typeface;
import android.text.SpannableStringBuilder;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** EmojiTypefaceSpan.ensure puts one span on each run of emoji, surrogate pairs whole. */
@RunWith(RobolectricTestRunner.class)
public class EmojiTypefaceSpanTest {
	private static String runs(String text) {
		SpannableStringBuilder s = EmojiTypefaceSpan.ensure(text, Typeface.DEFAULT);
		List<String> res = new ArrayList<>();
		for (EmojiTypefaceSpan span : s.getSpans(0, s.length(), EmojiTypefaceSpan.class))
			res.add(s.getSpanStart(span) + "-" + s.getSpanEnd(span));
		res.sort(null);
		return String.join(",", res);
	}

	@Test
	public void emojiRunsGetOneSpanEach() {
		// Two adjacent pairs at 1..5 form one span, not two. A single char at index 0 also gets a
		// span. Letters, digits and a lone low surrogate get none, and null text gives null.
		assertEquals("1-5,6-8", runs("a\uD83D\uDE00\uD83D\uDE01b\uD83D\uDE00"));
		assertEquals("0-1,2-4", runs("\u263Ax\uD83D\uDC4D!"));
		assertEquals("", runs("plain text 123"));
		assertEquals("", runs("lone \uDE00 low"));
		assertNull(EmojiTypefaceSpan.ensure(null, Typeface.DEFAULT));
	}
}
