package com.dorlevik.rssdk.utils;

import android.text.SpannableStringBuilder;
import android.text.Spanned;

/**
 * Appends text to a SpannableStringBuilder with spans covering just that text.
 */
public class SpannableUtils {

    private SpannableUtils() {
    }

    /**
     * Appends text with the given spans (each span object applied once). Null text appends nothing.
     */
    public static void appendStyled(SpannableStringBuilder builder, CharSequence text, Object... spans) {
        if (null == text) {
            return;
        }
        int start = builder.length();
        builder.append(text);
        int end = builder.length();
        if (null != spans) {
            for (Object span : spans) {
                if (null != span) {
                    builder.setSpan(span, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
        }
    }

    /**
     * Same as appendStyled, then starts a new line (the line break is not styled).
     */
    public static void appendStyledLn(SpannableStringBuilder builder, CharSequence text, Object... spans) {
        appendStyled(builder, text, spans);
        builder.append("\n");
    }
}
