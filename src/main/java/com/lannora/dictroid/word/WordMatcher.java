package com.lannora.dictroid.word;

import java.util.Collection;

/**
 * Matches and formats words.
 */
public interface WordMatcher<W extends Word, S extends WordSense> {
    /**
     * Format the given sense as text
     *
     * @param word the sense to format
     * @return the formatted text
     */
    String format(S word);

    /**
     * @param source the word to match
     * @param alternates the senses to match against
     * @return true if the source matches the alternates
     */
    boolean matches(W source, Collection<WordSense> alternates);
}
