/*
 * Holds a definition's text with an optional source label. create returns null for missing text,
 * so an absent definition is simply null; matches compares two possibly null annotations by text
 * alone; and getDisplayText escapes the text for HTML only when asked.
 */
package com.lannora.dictroid.merge;

import android.text.TextUtils;

import com.lannora.dictroid.word.WordSense;

/**
 * A definition, with the name of where it comes from.
 */
public class Annotation {

    private final String text;

    private final String source;

    private Annotation(String text, String source) {
        this.text = text;
        this.source = source;
    }

    /**
     * @return the annotation, or null if there is no text
     */
    public static Annotation create(String text, String source) {
        return text == null ? null : new Annotation(text, source);
    }

    /**
     * @return true if both are null or both have the same text
     */
    public static boolean matches(Annotation a, Annotation b) {
        // The source is ignored, so the same text from two different sources still matches.
        return a == null ? b == null : b != null && a.text.equals(b.text);
    }

    /**
     * @return the name of where the definition comes from, or null
     */
    public String getLabel() {
        return source;
    }

    /**
     * @param word the word defined
     */
    public CharSequence getDisplayText(WordSense word, boolean html) {
        return html ? TextUtils.htmlEncode(text) : text;
    }
}
