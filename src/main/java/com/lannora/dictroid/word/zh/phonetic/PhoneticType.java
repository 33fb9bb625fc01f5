/*
 * Describes one way of showing phonetics: name, code, abbreviation, label, typeface, language and
 * the text for an entry. NONE is the shared no-phonetic type, with an empty code and abbreviation,
 * the none string as both label and display text, and no language or typeface. PhoneticUtils and
 * the formatters check for it by identity and give empty text.
 */
package com.lannora.dictroid.word.zh.phonetic;

import android.content.Context;
import android.graphics.Typeface;

import com.lannora.dictroid.lang.zh.ChineseEntry;
import com.lannora.dictroid.lang.zh.ChineseLanguage;
import com.lannora.lib.common.R;

public interface PhoneticType {

  public final PhoneticType NONE = new PhoneticType() {

    @Override
    public String name() {
      return "NONE";
    }

    @Override
    public String getCode() {
      return "";
    }

    @Override
    public String getAbbreviation() {
      return "";
    }

    @Override
    public String getLabel(Context context) {
      return context.getString(R.string.none);
    }

    @Override
    public CharSequence getDisplayText(ChineseEntry entry, Context context) {
      return displayText(entry, context);
    }

    @Override
    public ChineseLanguage<?> getLanguage() {
      // Because it has no language, PhoneticUtils.formatDisplay rejects NONE with an
      // IllegalArgumentException.
      return null;
    }

    @Override
    public Typeface getTypeface(Context context) {
      return null;
    }

    @Override
    public boolean isUnknown() {
      return false;
    }

    public String displayText(@SuppressWarnings("unused") ChineseEntry entry,
        Context context) {
      return context.getString(R.string.none);
    }
  };

  /**
   * Full display name of the type.
   */
  String getLabel(Context context);

  String getAbbreviation();

  /**
   * Returns the display text to show for the provided {@link ChineseEntry} and
   * for this type of phonetic.
   */
  CharSequence getDisplayText(ChineseEntry entry, Context context);

  ChineseLanguage<?> getLanguage();

  Typeface getTypeface(Context context);

  String name();

  String getCode();

  boolean isUnknown();
}
