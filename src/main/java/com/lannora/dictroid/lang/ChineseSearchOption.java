/*
 * Holds one Chinese query with its raw and normalized text and converter; it is searchable only
 * when the inherited searchLang finds searchable text in the normalized string.
 */
package com.lannora.dictroid.lang;

import com.lannora.dictroid.lang.zh.ChineseConverter;

/** one option for a Chinese query */
public class ChineseSearchOption extends LangQuery<ChineseConverter> {

  public boolean enabled = true;

  public ChineseSearchOption(String queryStr, String normalizedStr, ChineseConverter converter) {
    super(queryStr, normalizedStr, converter);
  }

  @Override
  public boolean isSearchable() {
    return searchLang.hasSearchableText(normalizedStr);
  }
}
