package com.lannora.dictroid.lang.zh;

import android.content.Context;

import com.lannora.dictroid.util.BaseLanguagePrefs;
import com.lannora.dictroid.util.Log;
import com.lannora.dictroid.util.PreferencesStore;
import com.lannora.dictroid.word.zh.phonetic.PhoneticType;

/**
 * Display and search preferences of one Chinese language.
 */
public class ChineseSettings extends BaseLanguagePrefs<ChineseLanguage<?>> {

    private static final String TAG = "cs";

    public static final String KEY_VARIANT = "variant";
    public static final String KEY_PHONETIC_TYPE = "phoneticType";
    public static final String KEY_DEFAULT_CHARS_ONLY = "defaultCharsOnly";

    /**
     * The script(s) shown: simplified, traditional, or simplified with traditional beside it.
     */
    public enum ChineseVariant {
        SIMP, TRAD, SIMP_TRAD;

        public boolean isTraditional() {
            return this == TRAD;
        }

        /**
         * @return true if simplified is the main script
         */
        public boolean isSimplified() {
            return !isTraditional();
        }

        public boolean isBoth() {
            return this == SIMP_TRAD;
        }
    }

    protected ChineseSettings(ChineseLanguage<?> language, PreferencesStore prefs,
                              Context context) {
        super(language, prefs, context);
    }

    public static ChineseSettings create(ChineseLanguage<?> language, Context context) {
        return new ChineseSettings(language, openPrefs(language.getKey(), context), context);
    }

    /**
     * @return the settings of the app's Chinese language
     */
    public static ChineseSettings getInstance(Context context) {
        return create(ChineseLanguage.fromContext(context), context);
    }

    @Override
    public String getLanguageCode() {
        return language.getKey().getCode();
    }

    /**
     * The language of these settings is fixed when they are created.
     */
    @Override
    public void setLanguageCode(String languageCode) {
        throw new UnsupportedOperationException("language is fixed: " + language);
    }

    /**
     * @return the chosen script, or the language's default for the device
     */
    public ChineseVariant getVariant() {
        String name = prefs.getString(KEY_VARIANT, null);
        if (name != null) {
            try {
                return ChineseVariant.valueOf(name);
            } catch (IllegalArgumentException e) {
                Log.w(TAG, "Unknown variant: " + name);
            }
        }
        return language.getOptions(context);
    }

    public boolean isSimplified() {
        return getVariant().isSimplified();
    }

    /**
     * @return the chosen phonetic type, or the language's first
     */
    public PhoneticType getPhoneticType() {
        PhoneticType type = language.parseSyllable(prefs.getString(KEY_PHONETIC_TYPE, null));
        return type != null ? type : language.getFirstSyllable();
    }

    /**
     * @return true if only the characters of the chosen script are used for lookups
     */
    public boolean isDefaultCharsOnly() {
        return prefs.getBoolean(KEY_DEFAULT_CHARS_ONLY, false);
    }

    public boolean isTraditional() {
        return getVariant().isTraditional();
    }
}
