/*
 * Trims text that an input method commits when part of it already sits at the end of the field, so
 * characters are not typed twice. Android calls filter before applying each edit: a null result
 * keeps the edit, an empty string drops it, and any other string replaces the inserted range. Pure
 * insertions of two or more code points are matched against the end of the whole current text.
 * Replacements are checked for inserted text that wraps the replaced span after a copy of what
 * already precedes it.
 */
package com.sylarix.lib;

import android.text.InputFilter;
import android.text.Spanned;

//some input methods commit text that repeats characters already present before the cursor
//this filter tries to get rid of the duplicate

class DupeFilter implements InputFilter {
	private static final String TAG = "DupeFilter";
	
	/**
	 * Lengths are tested in UTF-16 units, but each trim cuts on code point boundaries, so
	 * surrogate pairs stay whole.
	 */
	@Override
	public CharSequence filter(CharSequence insertedText, int srcStart, int srcEnd, Spanned text, int dstStart, int dstEnd) {
		try {
			if (insertedText != null && text != null) {
				if (DummyEdit.isDebug()) Log.d(TAG, text.subSequence(0, dstStart) + "<" + text.subSequence(dstStart, dstEnd) + "> -> " + insertedText.subSequence(0, srcStart) + "<" + insertedText.subSequence(srcStart, srcEnd) + "> span=" + text.nextSpanTransition(0, 1000, null));
				boolean didNotDeleteAndNotReplace = dstEnd - dstStart == 0;
				boolean inserted2orMoreChars = srcEnd - srcStart > 1;
				boolean textNotEmpty = text.length() > 0;
				if (didNotDeleteAndNotReplace && inserted2orMoreChars && textNotEmpty) {
					String insertedStr = insertedText.subSequence(srcStart, srcEnd).toString();
					int insertedLastIndex = insertedStr.codePointCount(0, insertedStr.length()) - 1;
					String textStr = text.toString();
					if (insertedLastIndex > 0) {
						if (insertedLastIndex > 3) {
							// With five or more code points, a match that leaves off the last two
							// is tried first: text "hello" plus "hellos!" yields "s!". A trailing
							// space in the text skips this check.
							int newLastIndex = insertedStr.offsetByCodePoints(0, insertedLastIndex - 1);
							if (!textStr.endsWith(" ") && textStr.endsWith(insertedStr.substring(0, newLastIndex))) {
								if (DummyEdit.isDebug()) Log.d(TAG, "trimmed ins0: " + insertedStr.substring(0, newLastIndex));
								return insertedStr.substring(newLastIndex);
							}							
						}
						//if the inserted text without its last character is already present, insert only the last character
						int newLastIndex = insertedStr.offsetByCodePoints(0, insertedLastIndex);
						// Example: text "ab" plus "abc" yields "c".
						if (textStr.endsWith(insertedStr.substring(0, newLastIndex))) {
							if (DummyEdit.isDebug()) Log.d(TAG, "trimmed ins1: " + insertedStr.substring(0, newLastIndex));
							return insertedStr.substring(newLastIndex);
						} else {
							if (!textStr.endsWith(" ") && textStr.endsWith(insertedStr)) {
								if (DummyEdit.isDebug()) Log.d(TAG, "trimmed ins2: " + insertedStr);
								return "";
							}
							//disallow insertion if the text without its last character already ends with the inserted text
							String newTextStr = textStr.substring(0, textStr.offsetByCodePoints(0, textStr.codePointCount(0, textStr.length()) - 1));
							// Example: text "abx" plus "ab" is dropped, because "ab" matches once
							// the final x is set aside.
							if (newTextStr.endsWith(insertedStr)) {
								if (DummyEdit.isDebug()) Log.d(TAG, "trimmed del: " + insertedStr);
								return ""; 
							}
						}
					}
				} else {
					boolean replacedOnly = dstEnd > dstStart;
					boolean replacedWholeText = dstEnd - dstStart == text.length();
					boolean inserted1OrMoreOrreplaced1MoreChars = srcEnd - srcStart > dstEnd - dstStart + 1;
					if (replacedOnly && !replacedWholeText && inserted1OrMoreOrreplaced1MoreChars) {
						String insertedStr = insertedText.subSequence(srcStart, srcEnd).toString();
						String replacedStr = text.subSequence(dstStart, dstEnd).toString();
						int insertedLastIndex = insertedStr.codePointCount(0, insertedStr.length()) - 1;
						int replacedCount = replacedStr.codePointCount(0, replacedStr.length());
						int countDiff = insertedLastIndex - replacedCount;
						// Example: replacing "cd" in "abcd" with "abcde" gives countDiff 4-2=2.
						// The middle slice "cd" equals the replaced text and "ab" already precedes
						// it, so "cde" is returned.
						if (countDiff > 0 && insertedLastIndex > countDiff) {
							int insertedLast = insertedStr.offsetByCodePoints(0, insertedLastIndex);
							int insertedFirst = insertedStr.offsetByCodePoints(0, countDiff);
							if (insertedStr.substring(insertedFirst, insertedLast).equals(replacedStr)) {
								if (text.subSequence(0, dstStart).toString().endsWith(insertedStr.substring(0, insertedFirst))) {
									if (DummyEdit.isDebug()) Log.d(TAG, "trimmed ins3: " + insertedStr.substring(0, insertedFirst));
									return insertedStr.substring(insertedFirst);
								}
							}
						}
					}
				}
			}
		} catch (IndexOutOfBoundsException e) {
			// Out-of-range offsets are logged and the method falls through to null, so the edit
			// goes ahead unchanged.
			Log.e(TAG, "Error in filter", e);
		}
		return null;
	}
}
