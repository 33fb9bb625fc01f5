/*
 * Gathers syllables in order, each with a confidence flag, and build hands them in that order to
 * PhoneticUtils.create.
 */
package com.lannora.dictroid.word.zh.phonetic;

import android.util.Pair;

import com.lannora.dictroid.util.Language;

import java.util.ArrayList;
import java.util.List;

public class PhoneticBuilder {

  private final List<Pair<PhoneticSyllable, Boolean>> pairs = new ArrayList<>();
  
  protected final Language language;

  public PhoneticBuilder(Language language) {
    this.language = language;
  }

  public void add(PhoneticSyllable theSyllable) {
    add(theSyllable, true);
  }

  public void add(PhoneticSyllable theSyllable, boolean theConfident) {
    // A null syllable keeps its slot as the language's unknown phonetic.
    if (theSyllable == null) {
      addUnknown();
      return;
    }
    pairs.add(Pair.create(theSyllable, theConfident));
  }

  public void addUnknown() {
    pairs.add(Pair.create(UnknownPhonetic.of(language), true));
  }

  /**
   * If nothing was added, this gives the empty phonetic; if only unknowns were added (e.g. a
   * single addUnknown), it gives null.
   */
  public SimplePhonetic build() {
    List<PhoneticSyllable> setList = new ArrayList<>();
    for(Pair<PhoneticSyllable, ?> pair : pairs){
      setList.add(pair.first);
    }
    return PhoneticUtils.create(setList, language);
  }
}
