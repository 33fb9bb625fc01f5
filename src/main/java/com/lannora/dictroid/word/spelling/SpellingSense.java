/*
 * Word sense that is also identified by a spelling and an alternate spelling.
 */
package com.lannora.dictroid.word.spelling;

import com.lannora.dictroid.word.WordSense;

public interface SpellingSense extends SpellingWord, WordSense {
}
