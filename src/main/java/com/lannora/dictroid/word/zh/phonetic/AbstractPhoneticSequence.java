package com.lannora.dictroid.word.zh.phonetic;

import com.lannora.dictroid.util.Language;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds an ordered series of {@link SimplePhonetic}s in no particular structure
 */
public abstract class AbstractPhoneticSequence implements ComplexPhonetic,
    SizedPhonetic {

  /**
   * Kept in insertion order without duplicates. The first element alone drives getSyllableCount
   * and getSimple.
   */
  protected final List<SimplePhonetic> elements = new ArrayList<SimplePhonetic>();

  protected final Language language;

  public AbstractPhoneticSequence(Language theLanguage) {
    language = theLanguage;
  }

  @Override
  public Language getLanguage() {
    return language;
  }

  public boolean add(SimplePhonetic theElement) {
    return insert(elements.size(), theElement);
  }

  /**
   * Empty elements are rejected. A SyllableVariant with a non-null getEquivalent() is stored as that
   * instead, so the duplicate check runs on the replacement. Returns false when nothing was added,
   * and index must be within 0..size.
   */
  public boolean insert(int index, SimplePhonetic theElement) {
    SimplePhonetic toInsert = theElement;
    if (theElement.isEmpty()) return false;
    if (theElement instanceof SyllableVariant) {
      SimplePhonetic equivalent = ((SyllableVariant) theElement).getEquivalent();
      if (equivalent != null) toInsert = equivalent;
    }
    // forbid duplicate elements
    if (elements.contains(toInsert)) return false;
    elements.add(index, toInsert);
    return true;
  }

  @Override
  public int getSyllableCount() {
    if (elements.isEmpty()) return 0;
    // uses the count of the first element
    return elements.get(0).getSyllableCount();
  }

  @Override
  public int getStartTone() {
    return getSyllableCount();
  }

  @Override
  public int getEndTone() {
    return getSyllableCount();
  }

  @Override
  public void writeTo(PhoneticVisitor visitor) {
    visitor.appendList(elements);
  }

  @Override
  public boolean isEmpty() {
    return elements.isEmpty();
  }

  @Override
  public boolean isSimple() {
    // With fewer than two elements the sequence counts as simple, so complexEquals compares it
    // through its simple form.
    return elements.size() < 2;
  }

  public boolean contains(SimplePhonetic theElement) {
    return elements.contains(theElement);
  }

  @Override
  public SimplePhonetic getSimple() {
    if (elements.isEmpty()) return EmptyPhonetic.getInstance(language);
    return PhoneticUtils.asSimple(elements.get(0));
  }

  public boolean allMatch(PhoneticMatcher theMatcher) {
    for (SimplePhonetic e : elements) {
      if (!theMatcher.test(e)) return false;
    }
    return true;
  }

  @Override
  public boolean matchesSyllable(SimplePhonetic thePhonetic) {
    for (SimplePhonetic e : elements) {
      if (e.matchesSyllable(thePhonetic)) return true;
    }
    return false;
  }

  @Override
  public int hashCode() {
    // 0 when empty, as with EmptyPhonetic; a single element's own hash, as equals compares it
    // directly; otherwise -1.
    return isEmpty() ? 0 : elements.size() == 1 ? elements.get(0).hashCode() : -1;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (!(o instanceof Phonetic)) return false;
    Phonetic other = (Phonetic) o;
    // An empty sequence equals any empty phonetic, and a single element is compared directly with
    // the other object.
    if (elements.isEmpty()) return other.isEmpty();
    if (elements.size() == 1) return elements.get(0).equals(other);
    return PhoneticUtils.complexEquals(this, other);
  }

  @Override
  public String toString() {
    return PhoneticUtils.describe(this);
  }
}
