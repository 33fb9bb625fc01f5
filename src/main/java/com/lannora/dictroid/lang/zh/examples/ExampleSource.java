/*
 * Describes where an example comes from: a word, a sequence number, a label and an optional link.
 * Equality and hashing use the word alone, so two sources with the same word but different labels
 * or links count as one map key.
 */
package com.lannora.dictroid.lang.zh.examples;

import android.net.Uri;

import com.lannora.dictroid.word.zh.HanziWord;

public class ExampleSource {
    private final HanziWord word;
    private final long sequence;
    private final String label;
    private final Uri link;
    public ExampleSource(long sequence, HanziWord word, String label, Uri link) {
        this.sequence = sequence;
        this.word = word;
        this.label = label;
        this.link = link;
    }

    public HanziWord getWord() {
        return word;
    }

    public String getLabel() {
        return label;
    }

    public Uri getLink() {
        return link;
    }

    @Override
    public String toString() {
        // A null link adds nothing, giving "word: label"; otherwise the result is "word: label
        // (link)".
        String linkStr = link == null ? "" : " ("+link+")";
        return word+": "+label+linkStr;
    }

    @Override
    public boolean equals(Object other) {
        // only the word is compared
        if (other == this) return true;
        if (!(other instanceof ExampleSource)) return false;
        ExampleSource otherSource = (ExampleSource) other;
        if (!this.word.equals(otherSource.word)) return false;
        return true;
    }

    @Override
    public int hashCode() {
        return word.hashCode();
    }
}
