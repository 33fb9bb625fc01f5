/*
 * Phonetic with start and end tones, reducible to one simple form.
 */
package com.lannora.dictroid.word.zh.phonetic;

public interface ComplexPhonetic extends Phonetic {

  int getStartTone();

  int getEndTone();

  SimplePhonetic getSimple();

}
