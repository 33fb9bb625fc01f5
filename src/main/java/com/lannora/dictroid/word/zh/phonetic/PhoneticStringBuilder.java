/*
 * Visitor that writes phonetic text into a buffer, spacing syllables apart and putting list
 * alternatives in parentheses split by '/'. Syllables are formatted by the given type, or by their
 * raw text when the type is null; subclasses can decorate them through the prefix and suffix
 * hooks.
 */
package com.lannora.dictroid.word.zh.phonetic;

import com.lannora.dictroid.util.Language;
import com.lannora.dictroid.util.StringHelper;
import com.lannora.dictroid.word.zh.ZhSyllable;

import java.util.List;

public class PhoneticStringBuilder implements PhoneticVisitor {

  private final StringBuilder buffer = new StringBuilder();

  /**
   * True while the next syllable needs no leading space: at the start and right after '(' or '/'.
   */
  protected boolean first = true;

  /**
   * Whether the most recent list began on an empty buffer; only then may getText strip the
   * parentheses.
   */
  private boolean wasEmpty = false;

  private final PhoneticType phoneticType;

  private final Language language;

  /**
   * NONE is refused. A null type is allowed, and each syllable's getRawPhonetic() text is then
   * used.
   */
  public PhoneticStringBuilder(PhoneticType thePhoneticType, Language theLanguage) {
    if (thePhoneticType == PhoneticType.NONE)
      throw new IllegalArgumentException("illegal phoneticType: " + thePhoneticType);
    phoneticType = thePhoneticType;
    language = theLanguage;
  }

  @Override
  public void appendSyllable(PhoneticSyllable thePhonetic, ZhSyllable theSyllable) {
    if (first)
      first = false;
    else
      buffer.append(' ');
    PhoneticSyllable phonetic = thePhonetic;
    // For a non-null ZhSyllable, parseEntry gives a single-character phonetic or the unknown
    // phonetic.
    if (phonetic == null) phonetic = PhoneticUtils.parseEntry(theSyllable, language);
    String pinyin;
    if (phoneticType == null) {
      pinyin = phonetic.getRawPhonetic();
    } else {
      pinyin = phonetic.format(phoneticType);
    }
    if (!StringHelper.isBlank(pinyin)) {
      appendPrefix(phonetic, buffer);
      buffer.append(pinyin);
      appendSuffix(phonetic, buffer);
    }
  }

  @Override
  public void appendPhonetic(Phonetic thePhonetic) {
    if (thePhonetic instanceof PhoneticSyllable) {
      appendSyllable((PhoneticSyllable) thePhonetic, null);
    } else {
      if (thePhonetic == null) throw new NullPointerException("phonetic null");
      thePhonetic.writeTo(this);
    }
  }

  @Override
  public void appendList(List<? extends SimplePhonetic> theList) {
    boolean outerParen = false;
    if (buffer.length() == 0) outerParen = true;
    appendChar('(');
    // This local flag places the '/' separators and shadows the field first, which appendChar and
    // appendSyllable update. Trace on an empty buffer with ma1 and ma3: "(", "ma1", "/", "ma3",
    // ")" gives "(ma1/ma3)" with wasEmpty true.
    boolean first = true;
    for (SimplePhonetic p : theList) {
      if (first)
        first = false;
      else
        appendChar('/');
      p.writeTo(this);
    }
    appendChar(')');
    wasEmpty = outerParen;
  }

  @Override
  public CharSequence getText(boolean theEliminateParens) {
    // strip the outer parens if asked and the list began the text
    return trimParens(buffer, theEliminateParens);
  }

  private CharSequence trimParens(CharSequence sequence, boolean theEliminateParens) {
    if (sequence == null) return null;
    // Strips only when the last list opened the text and the text starts with '(' and ends with
    // ')': "(ma1/ma3)" becomes "ma1/ma3", while the length test keeps "()".
    return theEliminateParens && wasEmpty && sequence.length() > 2 && sequence.charAt(0) == '('
        && sequence.charAt(sequence.length() - 1) == ')' ? sequence.subSequence(1,
        sequence.length() - 1) : sequence;
  }

  @Override
  public String toString() {
    return buffer.toString();
  }

  @Override
  public void appendChar(char theChar) {
    // A '(' after earlier text is spaced off. After ')' the next syllable gets a space; after any
    // other char it follows directly.
    if (!first && theChar == '(') buffer.append(' ');
    first = (theChar != ')');
    buffer.append(theChar);
  }

  protected void appendPrefix(PhoneticSyllable theSyllable, StringBuilder theBuffer) {
    // default implementation does nothing
  }

  protected void appendSuffix(PhoneticSyllable theSyllable, StringBuilder theBuffer) {
    // default implementation does nothing
  }

}
