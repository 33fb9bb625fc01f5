package com.lannora.dictroid.word.zh.phonetic;

/**
 * A phonetic that wraps another phonetic.
 */
public interface PhoneticWrapper extends Phonetic {

  /**
   * PhoneticUtils unwraps this recursively, so wrappers may nest.
   */
  Phonetic getWrapped();

}
