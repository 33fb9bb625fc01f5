/*
 * Settings of one Chinese language, stored by name in a preference store opened under the
 * language's key. Each getter reads the stored name and falls back to the language's default when
 * it is missing or unknown, so a stale or garbled value never breaks a read. Tone colours combine
 * in two layers: the chosen scheme, with colours set for single tones stored on top of it.
 */
package com.lannora.dictroid.lang.zh;

import android.content.Context;
import android.content.SharedPreferences;

import com.lannora.dictroid.util.BaseLanguagePrefs;
import com.lannora.dictroid.util.Log;
import com.lannora.dictroid.util.PreferencesStore;
import com.lannora.dictroid.word.zh.phonetic.PhoneticType;

import java.util.Locale;

/**
 * Display and search preferences of one Chinese language.
 */
public class ChineseSettings extends BaseLanguagePrefs<ChineseLanguage<?>> {

    private static final String TAG = "ChineseSettings";

    public static final String KEY_VARIANT = "variant";
    public static final String KEY_PHONETIC_TYPE = "phoneticType";
    public static final String KEY_DEFAULT_CHARS_ONLY = "defaultCharsOnly";

    /**
     * The script(s) shown: simplified, traditional, or simplified with traditional beside it.
     */
    public enum ChineseVariant {
        /**
         * SIMP_TRAD counts as simplified and not traditional, so it takes simplified samples and
         * the simplified locale.
         */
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
        // Every call opens the store again and builds a new object; nothing is cached here.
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
        // Always throws, because the language was fixed when create built these settings.
        throw new UnsupportedOperationException("language is fixed: " + language);
    }

    /**
     * @return the chosen script, or the language's default for the device
     */
    public ChineseVariant getVariant() {
        // A missing or unknown name gives null here, which selects the language's default for the
        // device.
        ChineseVariant variant = getEnum(KEY_VARIANT, ChineseVariant.class, null);
        return variant != null ? variant : language.getDefaultVariant(context);
    }

    public boolean isSimplified() {
        return getVariant().isSimplified();
    }

    /**
     * @return the chosen phonetic type, or the language's first
     */
    public PhoneticType getPhoneticType() {
        PhoneticType type = language.parsePhoneticType(prefs.getString(KEY_PHONETIC_TYPE, null));
        return type != null ? type : language.getFirstPhoneticType();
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

    /**
     * Holds the chosen scheme's toString, which for an enum scheme such as ColorScheme is its
     * constant name.
     */
    public static final String KEY_TONE_SCHEME = "toneScheme";
    /**
     * Followed by the tone number: the colour chosen for that tone over the scheme's.
     */
    public static final String KEY_TONE_COLOR = "toneColor";
    public static final String KEY_SOURCE = "source";
    public static final String KEY_MODE = "mode";

    /**
     * Where the tone colours are drawn: on the hanzi or on the phonetic.
     */
    public enum Source {
        HANZI, PHONETIC
    }

    /**
     * How hanzi are drawn: PLAIN, or ANIMATED with their strokes drawn one after another.
     */
    public enum Mode {
        PLAIN, ANIMATED
    }

    /**
     * @return the script chosen for text in this language: traditional or simplified Chinese
     */
    public Locale getLocale() {
        // SIMP_TRAD gives the simplified locale, since only TRAD is traditional.
        return isTraditional() ? Locale.TRADITIONAL_CHINESE : Locale.SIMPLIFIED_CHINESE;
    }

    public Source getSource() {
        return getEnum(KEY_SOURCE, Source.class, Source.HANZI);
    }

    public Mode getMode() {
        return getEnum(KEY_MODE, Mode.class, Mode.PLAIN);
    }

    private <E extends Enum<E>> E getEnum(String key, Class<E> type, E defValue) {
        String name = prefs.getString(key, null);
        if (name != null) {
            try {
                // Enum.valueOf is case-sensitive, so a name that differs only in case is logged
                // and replaced by the default.
                return Enum.valueOf(type, name);
            } catch (IllegalArgumentException e) {
                Log.w(TAG, "Unknown " + key + ": " + name);
            }
        }
        return defValue;
    }

    /**
     * @return the chosen tone colour scheme, or the language's first
     */
    public ChineseEntry.ToneColors getToneScheme() {
        String name = prefs.getString(KEY_TONE_SCHEME, null);
        // Matches the stored string against each scheme's toString, the same form setToneScheme
        // saves.
        for (ChineseEntry.ToneColors scheme : language.getToneSchemes()) {
            if (scheme.toString().equals(name)) {
                return scheme;
            }
        }
        return language.getFirstToneScheme();
    }

    /**
     * @return the tone colours: the scheme's, with each tone's own chosen colour over it
     */
    public ChineseEntry getToneColors() {
        // Cloned because the scheme may hand out its own array, and the writes below would
        // otherwise change it for every user of the scheme.
        final int[] colors = getToneScheme().getToneColors().clone();
        for (int tone = 1; tone <= colors.length; tone++) {
            // For example, tone 3 reads the key "toneColor3"; only tones up to the scheme's length
            // are looked at.
            String color = prefs.getString(KEY_TONE_COLOR + tone, null);
            if (color != null) {
                // setToneColor saves String.valueOf of an int, so its own values parse back; any
                // other text would throw NumberFormatException.
                colors[tone - 1] = Integer.parseInt(color);
            }
        }
        // The lambda hands out the patched copy, so this entry's colours differ from the scheme
        // only where a tone was chosen.
        return new ChineseEntry(() -> colors);
    }

    public void setVariant(ChineseVariant variant) {
        savePref(KEY_VARIANT, variant.name());
    }

    public void setMode(Mode mode) {
        savePref(KEY_MODE, mode.name());
    }

    public void setPhoneticType(PhoneticType type) {
        savePref(KEY_PHONETIC_TYPE, type.name());
    }

    /**
     * A new scheme drops the colours chosen for single tones.
     */
    public void setToneScheme(ChineseEntry.ToneColors scheme) {
        SharedPreferences.Editor editor = prefs.edit();
        // Only keys up to the new scheme's length are removed; a colour stored for a higher tone
        // stays.
        for (int tone = 1; tone <= scheme.getToneColors().length; tone++) {
            editor.remove(KEY_TONE_COLOR + tone);
        }
        // The removals are applied before the scheme name is saved, so the old per-tone colours
        // never sit on top of the new scheme.
        editor.apply();
        savePref(KEY_TONE_SCHEME, scheme.toString());
    }

    public void setToneColor(int tone, int color) {
        savePref(KEY_TONE_COLOR + tone, String.valueOf(color));
    }
}
