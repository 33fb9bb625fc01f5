/*
 * Base for single-unit phonetics: it keeps the language, counts as empty at zero syllables, and
 * hashes, compares and prints through the pinyin text from PhoneticUtils; subclasses supply the
 * syllable count.
 */
package com.lannora.dictroid.word.zh.phonetic;

import com.lannora.dictroid.util.Language;

public abstract class AbstractPhonetic implements SimplePhonetic {

  protected final Language language;

  protected AbstractPhonetic(Language language) {
    this.language = language;
  }

  @Override
  public Language getLanguage() {
    return language;
  }

  @Override
  public boolean isEmpty() {
    return getSyllableCount() == 0;
  }

  @Override
  public final boolean isSimple() {
    return true;
  }

  @Override
  public int hashCode() {
    // Empty phonetics hash to 0, matching EmptyPhonetic, because equals treats any two empty
    // phonetics as equal.
    if (isEmpty()) return 0;
    return PhoneticUtils.toPinyin(this).hashCode();
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (!(o instanceof Phonetic)) return false;
    return PhoneticUtils.phoneticEquals(this, (Phonetic) o);
  }

  @Override
  public String toString() {
    return PhoneticUtils.describe(this);
  }

}
