/*
 * Receives a phonetic piece by piece (syllables, lists of alternatives, single characters) and
 * returns the built text from getText.
 */
package com.lannora.dictroid.word.zh.phonetic;

import com.lannora.dictroid.word.zh.ZhSyllable;

import java.util.List;

public interface PhoneticVisitor {

  CharSequence getText(boolean stripParens);

  void appendList(List<? extends SimplePhonetic> phoneticList);

  void appendPhonetic(Phonetic thePhonetic);

  void appendChar(char c);

  void appendSyllable(PhoneticSyllable phonetic, ZhSyllable syllable);

}
