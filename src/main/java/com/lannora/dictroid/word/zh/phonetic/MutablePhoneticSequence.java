/*
 * Phonetic sequence that can be emptied with clear or copied with copy.
 */
package com.lannora.dictroid.word.zh.phonetic;

import com.lannora.dictroid.util.Language;

/**
 * A mutable sequence of simple phonetics.
 */
public class MutablePhoneticSequence extends AbstractPhoneticSequence {

  public MutablePhoneticSequence(Language theLanguage) {
    super(theLanguage);
  }

  public void clear() {
    elements.clear();
  }

  @Override
  public boolean isEmpty() {
    return elements.isEmpty();
  }

  public MutablePhoneticSequence copy() {
    MutablePhoneticSequence retVal = new MutablePhoneticSequence(language);
    for (SimplePhonetic p : elements) {
      // Re-adding through add drops empties and duplicates and swaps variants for their
      // equivalents.
      retVal.add(p.simplify());
    }
    return retVal;
  }
}
