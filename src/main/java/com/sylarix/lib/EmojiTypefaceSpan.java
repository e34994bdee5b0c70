/*
 * Wraps each consecutive run of emoji code points in a string in a span that draws it with a given
 * typeface and in yellow. ensure walks the string char by char, joins surrogate pairs into code
 * points, and keeps the open run in two static fields that setEmojiSpan reads and then resets.
 * Each span applies the typeface through the same helper for both measuring and drawing, so layout
 * widths match what is painted.
 */
package com.sylarix.lib;

import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.TypefaceSpan;

import com.vdurmont.emoji.EmojiManager;

public class EmojiTypefaceSpan extends TypefaceSpan {

    private final Typeface newType;

    /**
     * Start (inclusive) and end (exclusive) char offsets of the current emoji run, or -1 when none
     * is open. Being static, they are shared by every call, and ensure resets them before it
     * scans.
     */
    private static int firstEmojiIndex = -1;
    private static int lastEmojiIndex = -1;

    public EmojiTypefaceSpan(Typeface typeface) {
        // The family name passed up is empty, because rendering comes from newType through the
        // overridden state methods.
        super("");
        this.newType = typeface;
    }

    private static void applyCustomTypeFace(Paint paint, Typeface typeface) {
        Typeface currentTypeface = paint.getTypeface();
        int style = (currentTypeface == null ? Typeface.NORMAL : currentTypeface.getStyle());

        // Style bits the new typeface lacks are faked: bold turns on fake bold text and italic
        // becomes a skew.
        style &= ~typeface.getStyle();

        if ((style & Typeface.BOLD) != 0) {
            paint.setFakeBoldText(true);
        }

        if ((style & Typeface.ITALIC) != 0) {
            paint.setTextSkewX(-0.25f);
        }

        paint.setColor(Color.YELLOW);
        paint.setTypeface(typeface);
    }

    public static SpannableStringBuilder ensure(String string, Typeface typeface) {

        SpannableStringBuilder res = null;

        if (string != null){
            char[] symbols = string.toCharArray();

            res = new SpannableStringBuilder(string);

            firstEmojiIndex = -1;
            lastEmojiIndex = -1;

            for(int i = 0; i < symbols.length; ++i){
                boolean isEmoji = false;

                // A high surrogate is skipped and read back once its low surrogate arrives. A low
                // surrogate with no high surrogate before it is ignored.
                if (!Character.isHighSurrogate(symbols[i])){
                    int intEmoji;
                    boolean isEmojiWithLength = false;
                    if (Character.isLowSurrogate(symbols[i])){
                        if (i > 0 && Character.isSurrogatePair(symbols[i - 1], symbols[i])){
                            isEmojiWithLength = true;
                            intEmoji = Character.toCodePoint(symbols[i - 1], symbols[i]);
                        }else{
                            continue;
                        }
                    }else{
                        intEmoji = symbols[i];
                    }

                    String emoji = String.valueOf(Character.toChars(intEmoji));
                    if (EmojiManager.isEmoji(emoji)){
                        if (firstEmojiIndex == -1){
                            firstEmojiIndex = isEmojiWithLength ? i - 1 : i;
                        }

                        if (firstEmojiIndex != -1){
                            // Example: in "hi😀😀!" the run opens at 2 on the first pair and its end
                            // moves to 6. The "!" at 6 then closes it as a span from 2 to 6.
                            lastEmojiIndex = i + 1;
                        }

                        // A run that reaches the last char has no later char to close it, so it is
                        // closed here.
                        if (i == symbols.length - 1) {
                            setEmojiSpan(res, typeface);
                        }
                        isEmoji = true;
                    }

                    if (!isEmoji && firstEmojiIndex != -1 && lastEmojiIndex != -1){
                        setEmojiSpan(res, typeface);
                    }
                }
            }
        }

        return res;
    }

    private static void setEmojiSpan(SpannableStringBuilder res, Typeface typeface){
        // EXCLUSIVE_INCLUSIVE lets text typed right after the run join the span.
        res.setSpan(new EmojiTypefaceSpan(typeface), firstEmojiIndex, lastEmojiIndex, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        firstEmojiIndex = -1;
        lastEmojiIndex = -1;
    }

    public void updateDrawState(TextPaint textPaint) {
        applyCustomTypeFace(textPaint, newType);
    }

    public void updateMeasureState(TextPaint textPaint) {
        applyCustomTypeFace(textPaint, newType);
    }
}
