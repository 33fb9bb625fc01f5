/*
 * Base for per-language definitions, each keyed by a Language. Every instance registers itself in
 * a shared static map when constructed, so a later definition with the same key replaces the
 * earlier one. Subclasses supply the search language and word creation, and the data store comes
 * from the key.
 */
package com.lannora.dictroid.lang;

import android.content.ContentValues;

import com.lannora.dictroid.util.DataStore;
import com.lannora.dictroid.util.Language;
import com.lannora.dictroid.word.WordSense;

import java.util.HashMap;
import java.util.Map;

/** definition of a language */
public abstract class LanguageDefinition {

  private static final Map<Language, LanguageDefinition> registry = new HashMap<>();

  /** the language key that maps to this */
  protected final Language key;

  protected LanguageDefinition(Language key) {
    this.key = key;
    // The map entry is added before any subclass constructor body runs, so the registered object
    // is not yet fully built at that point.
    registry.put(key, this);
  }

  public ContentValues toValues(String... keys) {
    // Only the first three keys are stored, as key1 to key3; for example, four keys give a
    // ContentValues without the fourth.
    if (keys == null || keys.length == 0) {
      throw new IllegalArgumentException("invalid keys: " + keys);
    }
    ContentValues values = new ContentValues();
    values.put("key1", keys[0]);
    if (keys.length > 1) {
      values.put("key2", keys[1]);
      if (keys.length > 2) {
        values.put("key3", keys[2]);
      }
    }
    return values;
  }

  public Language getKey() {
    return key;
  }

  public abstract SearchLang getSearchLang();

  public DataStore getStore() {
    return key.getDataStore();
  }

  public abstract WordSense createWord(String... keys);

  @Override
  public String toString() {
    return key.toString();
  }
}
