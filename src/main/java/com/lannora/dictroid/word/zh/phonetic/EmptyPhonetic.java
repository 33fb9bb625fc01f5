/*
 * Sound-less phonetic cached per language by getInstance: it has zero syllables, matches nothing,
 * writes nothing and formats to an empty string. It equals every Phonetic whose isEmpty is true
 * and hashes to 0 like the other empty phonetics here, so it serves as the neutral result of
 * create, slice and getSimple.
 */
package com.lannora.dictroid.word.zh.phonetic;

import com.lannora.dictroid.util.Language;

import java.util.HashMap;
import java.util.Map;

/**
 * A SimplePhonetic bearing no sounds, one shared instance per language.
 */
public class EmptyPhonetic implements SimplePhonetic, PhoneticFormatter {

  @Override
  public SimplePhonetic simplify() {
    return self();
  }

  private static final Map<Language, EmptyPhonetic> CACHE = new HashMap<Language, EmptyPhonetic>();

  /**
   * Synchronized because the cache is a plain HashMap; callers asking for the same language get
   * one shared instance.
   */
  public static synchronized EmptyPhonetic getInstance(Language theLanguage) {
    EmptyPhonetic retVal = CACHE.get(theLanguage);
    if (retVal == null) {
      retVal = new EmptyPhonetic(theLanguage);
      CACHE.put(theLanguage, retVal);
    }
    return retVal;
  }

  private final Language language;

  private EmptyPhonetic(Language theLanguage) {
    language = theLanguage;
  }

  @Override
  public boolean isEmpty() {
    return true;
  }

  @Override
  public boolean isSimple() {
    return true;
  }

  @Override
  public int getSyllableCount() {
    return 0;
  }

  @Override
  public boolean matchesSyllable(SimplePhonetic thePhonetic) {
    // There are no syllables, so nothing matches, not even another empty phonetic.
    return false;
  }

  @Override
  public boolean visitSyllables(SyllableVisitor theVisitor) {
    // With nothing to visit, the walk counts as finished, so true is returned.
    return true;
  }

  @Override
  public void writeTo(PhoneticVisitor theVisitor) {
    // write nothing
  }

  @Override
  public int hashCode() {
    return 0;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (!(o instanceof Phonetic)) return false;
    return ((Phonetic) o).isEmpty();
  }

  @Override
  public String toString() {
    return "<empty phonetic>";
  }

  @Override
  public String format(PhoneticType thePhoneticType) {
    return "";
  }

  public EmptyPhonetic self() {
    return this;
  }

  @Override
  public Language getLanguage() {
    return language;
  }

}
