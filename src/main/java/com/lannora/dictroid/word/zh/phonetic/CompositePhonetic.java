/*
 * Simple phonetic over a fixed list of syllables, which visitSyllables, writeTo and
 * matchesSyllable walk in order; PhoneticUtils.create builds it from a copy of its syllable list.
 */
package com.lannora.dictroid.word.zh.phonetic;

import com.lannora.dictroid.util.Language;

import java.util.List;

/**
 * A simple phonetic made of several syllables.
 */
public class CompositePhonetic extends AbstractPhonetic implements SimplePhonetic {

  private final List<PhoneticSyllable> syllables;

  CompositePhonetic(List<PhoneticSyllable> theSyllables, Language theLanguage) {
    super(theLanguage);
    syllables = theSyllables;
  }

  @Override
  public int getSyllableCount() {
    return syllables.size();
  }

  @Override
  public boolean visitSyllables(SyllableVisitor theVisitor) {
    for (PhoneticSyllable p : syllables) {
      if (!theVisitor.visit(p)) return false;
    }
    return true;
  }

  @Override
  public boolean matchesSyllable(SimplePhonetic thePhonetic) {
    if (thePhonetic.isEmpty()) return false;
    // A longer argument cannot be a prefix, and this check also keeps the index below the list
    // size.
    if (thePhonetic.getSyllableCount() > getSyllableCount()) return false;
    // Prefix test by equals that stops at the first mismatch: for this "ni3 hao3", "ni3" matches
    // but "hao3" does not.
    return thePhonetic.visitSyllables(new SyllableVisitor() {
      int i = 0;

      @Override
      public boolean visit(PhoneticSyllable theSyllable) {
        if (!syllables.get(i).equals(theSyllable)) return false;
        i++;
        return true;
      }
    });
  }

  @Override
  public void writeTo(PhoneticVisitor theVisitor) {
    for (PhoneticSyllable p : syllables) {
      theVisitor.appendSyllable(p, null);
    }
  }

  @Override
  public SimplePhonetic simplify() {
    return this;
  }
}
