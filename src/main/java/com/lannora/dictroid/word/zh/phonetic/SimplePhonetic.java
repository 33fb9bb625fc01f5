/*
 * Sized phonetic container; simplify gives its simple form, which is itself in CompositePhonetic
 * and EmptyPhonetic.
 */
package com.lannora.dictroid.word.zh.phonetic;

public interface SimplePhonetic extends SizedPhonetic, PhoneticContainer {

  SimplePhonetic simplify();
}
