/*
 * Builds styled text: the constructor only stores its inputs, fillColor makes the span, and
 * getResult returns the plain text until fillColor has run.
 */
package com.le.legamesdk.utils;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

/**
 * Colours the first occurrence of a part of a text.
 */
public class StringFormatUtil {
    private final Context context;
    private final String wholeText;
    private final String highlight;
    private final int colorResId;
    private SpannableStringBuilder result;

    public StringFormatUtil(Context context, String wholeText, String highlight, int colorResId) {
        this.context = context;
        this.wholeText = wholeText;
        this.highlight = highlight;
        this.colorResId = colorResId;
    }

    public StringFormatUtil fillColor() {
        result = new SpannableStringBuilder(wholeText);
        // indexOf finds only the first match: in "pay 10 of 100" with highlight "10", characters 4
        // to 6 are coloured and the later "10" is not; a null or absent highlight leaves no span.
        int start = highlight == null ? -1 : wholeText.indexOf(highlight);
        if (start >= 0) {
            // EXCLUSIVE_EXCLUSIVE keeps the colour from spreading to text inserted at either edge
            // of the span.
            result.setSpan(new ForegroundColorSpan(context.getResources().getColor(colorResId)), start,
                    start + highlight.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return this;
    }

    public CharSequence getResult() {
        return result == null ? wholeText : result;
    }
}
