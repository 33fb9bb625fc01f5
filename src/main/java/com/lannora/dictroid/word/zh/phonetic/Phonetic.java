package com.lannora.dictroid.word.zh.phonetic;

import com.lannora.dictroid.util.Language;

/**
 * Interface for any representation of one or more Chinese phonetic syllables.
 */
public interface Phonetic {
    /**
     * @return the language for this phonetic
     */
    Language getLanguage();

    /**
     * Passes this phonetic's content to the visitor in order.
     */
    void writeTo(PhoneticVisitor sb);

    /**
     * @return true if no phonetic data is associated with this object
     */
    boolean isEmpty();

    boolean isSimple();

    /**
     * Matches the given query against the start of this phonetic.
     *
     * @return true if matches query, false otherwise
     */
    boolean matchesSyllable(SimplePhonetic query);
}
