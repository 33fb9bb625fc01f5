package com.lannora.dictroid.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.graphics.Color;

import com.lannora.dictroid.merge.MergePreference;

/**
 * App-wide settings, kept in the default preference file (not per language; see
 * {@link com.lannora.dictroid.lang.zh.ChineseSettings} for those).
 */
public class Settings {
    public static final String KEY_BLOCK_OFFENSIVE = "blockOffensive";
    public static final String KEY_COLOR_SCHEME = "colorScheme";

    /**
     * The screens' colour scheme: NIGHT draws light text on a dark theme.
     */
    public enum ColorScheme {
        DAY, NIGHT;

        public int getForegroundColor(Context themedContext) {
            TypedArray a = themedContext.obtainStyledAttributes(new int[] {android.R.attr.textColorPrimary});
            try {
                return a.getColor(0, this == NIGHT ? Color.WHITE : Color.BLACK);
            } finally {
                a.recycle();
            }
        }
    }

    private final SharedPreferences prefs;

    private Settings(SharedPreferences prefs) {
        this.prefs = prefs;
    }

    public static Settings get(Context context) {
        return new Settings(PreferencesStore.get(context));
    }

    public SharedPreferences.Editor getEditor() {
        return prefs.edit();
    }

    public long getLong(String key, long defValue) {
        return prefs.getLong(key, defValue);
    }

    public String getString(String key, String defValue) {
        return prefs.getString(key, defValue);
    }

    public boolean isBlockOffensive() {
        return prefs.getBoolean(KEY_BLOCK_OFFENSIVE, false);
    }

    public ColorScheme getColorScheme() {
        String name = prefs.getString(KEY_COLOR_SCHEME, null);
        return ColorScheme.NIGHT.name().equals(name) ? ColorScheme.NIGHT : ColorScheme.DAY;
    }

    public void setBlockOffensive(boolean block) {
        prefs.edit().putBoolean(KEY_BLOCK_OFFENSIVE, block).apply();
    }

    public static final String KEY_MERGE_PREFERENCE = "mergePreference";

    /**
     * @return how the word list merges a word's definition with the dictionary's
     */
    public MergePreference getMergePreference() {
        String name = prefs.getString(KEY_MERGE_PREFERENCE, null);
        return name == null ? MergePreference.PREFER_VOCAB : MergePreference.valueOf(name);
    }

    public void setMergePreference(MergePreference preference) {
        prefs.edit().putString(KEY_MERGE_PREFERENCE, preference.name()).apply();
    }
}
