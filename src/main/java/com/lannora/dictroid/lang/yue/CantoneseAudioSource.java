/*
 * The Cantonese language as one shared instance, built on a JyutpingRomanization table. It
 * supplies the default word, splits typed Jyutping into reading sets for
 * CantoneseLanguage.romanize, and turns stored style names back into phonetic types for
 * ChineseSettings. It also gives the default script, the sample queries and the tone colours.
 * Jyutping typed by the user goes through splitJyutpingSets: it is first normalized against the
 * language's tone count, then split over the table's character trie.
 */
package com.lannora.dictroid.lang.yue;

import android.content.Context;
import android.util.Pair;

import com.lannora.dictroid.lang.SearchLang;
import com.lannora.dictroid.lang.english.EnglishSearchLang;
import com.lannora.dictroid.lang.zh.ChineseConverter;
import com.lannora.dictroid.lang.zh.ChineseEntry;
import com.lannora.dictroid.lang.zh.ChineseLanguage;
import com.lannora.dictroid.lang.zh.ChineseSettings;
import com.lannora.dictroid.lang.zh.SyllableTable;
import com.lannora.dictroid.util.Language;
import com.lannora.dictroid.util.Log;
import com.lannora.dictroid.word.zh.HanziWord;
import com.lannora.dictroid.word.zh.phonetic.PhoneticType;
import com.lannora.dictroid.word.zh.phonetic.PhoneticUtils;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * The Cantonese language, read in Jyutping (the counterpart of the Mandarin language).
 */
public class CantoneseAudioSource extends ChineseLanguage<JyutpingSyllable> {

    private static final String TAG = "yue";

    /**
     * URI query names of the traditional, simplified and Jyutping keys.
     */
    public static final String[] GENERIC_KEYS = {"t", "s", "p"};

    /**
     * Intent extra names in the same order as GENERIC_KEYS, so index i of either array names the
     * same value: traditional, simplified, then Jyutping.
     */
    public static final String[] SPECIFIC_KEYS = {
            "com.hanpingchinese.intent.extra.TRADITIONAL",
            "com.hanpingchinese.intent.extra.SIMPLIFIED",
            "com.hanpingchinese.intent.extra.JYUTPING"
    };

    private static CantoneseAudioSource instance;

    private CantoneseAudioSource(JyutpingRomanization table) {
        super(Language.YUE, RomanizationStyle.ALL_STYLES, 6, ColorScheme.values(), table);
    }

    /**
     * Lazily made under the class lock, so concurrent first calls share one instance and one
     * table.
     */
    public static synchronized CantoneseAudioSource getInstance() {
        if (instance == null) {
            instance = new CantoneseAudioSource(new JyutpingRomanization());
        }
        return instance;
    }

    @Override
    public SyllableTable<?> getTable() {
        return table;
    }

    @Override
    public HanziWord createDefaultWord() {
        // The arguments are traditional hanzi, simplified hanzi and the numbered Jyutping reading,
        // in that order.
        return createWordEntry("廣州話", "广州话", "gwong2 zau1 waa2");
    }

    /**
     * @return the toneless and the toned Jyutping readings the typed text may stand for
     */
    public Pair<Set<String>, Set<String>> splitJyutpingSets(String expr) {
        // Used as the splitting callback of CantoneseLanguage.romanize, so every Jyutping query
        // typed by the user passes through here.
        return buildPatternSets(PhoneticUtils.normalizeRomanization(expr, toneCount),
                table.getCharTrie());
    }

    /**
     * Every split into Jyutping syllables is a valid reading.
     */
    @Override
    protected boolean isRejectedSplit(String text) {
        // Returning false keeps every split that buildPatternSets finds, so an ambiguous input
        // yields all of its readings.
        return false;
    }

    @Override
    public PhoneticType parsePhoneticType(String value) {
        // A missing preference arrives as null and stays null, so ChineseSettings.getPhoneticType
        // falls back to the language's first type.
        if (value == null) {
            return null;
        }
        // NONE is matched against PhoneticType's own constant before the name is tried as a
        // RomanizationStyle.
        if (PhoneticType.NONE.name().equals(value)) {
            return PhoneticType.NONE;
        }
        try {
            return RomanizationStyle.valueOf(value);
        } catch (IllegalArgumentException e) {
            // An unknown stored name is logged and mapped to null, which makes the settings fall
            // back to the default instead of failing.
            Log.error(TAG, "Unable to parse name: " + value);
            return null;
        }
    }

    /**
     * Cantonese is written in traditional characters.
     */
    @Override
    public ChineseSettings.ChineseVariant getDefaultVariant(Context context) {
        return ChineseSettings.ChineseVariant.TRAD;
    }

    /**
     * Sample queries, each mapped to the {@link SearchLang} expected to handle it.
     */
    @Override
    public Map<String, SearchLang> buildEntryMap(ChineseSettings.ChineseVariant variant,
                                                 PhoneticType phoneticType) {
        ChineseConverter chinese = ChineseConverter.getInstance(variant);
        // A LinkedHashMap keeps the samples in insertion order, so they are handed out in the
        // order written here.
        final Map<String, SearchLang> testCases = new LinkedHashMap<>();
        testCases.put("hello", EnglishSearchLang.getInstance());
        testCases.put("朋友", chinese);
        testCases.put("pangjau", CantoneseLanguage.getInstance());
        // Only TRAD counts as traditional, so SIMP and SIMP_TRAD both get the simplified spellings
        // of the hanzi samples.
        testCases.put(variant.isTraditional() ? "廣東話" : "广东话", chinese);
        testCases.put(variant.isTraditional() ? "飲茶" : "饮茶", chinese);
        return testCases;
    }

    /**
     * One colour per tone, tones 1 to 6 in order.
     */
    private enum ColorScheme implements ChineseEntry.ToneColors {

        /**
         * The enum constant's name is what ChineseSettings stores and matches to remember the
         * chosen scheme.
         */
        DEFAULT(-12409355, -11751600, -689152, -2937041, -6543440, -6381922);

        private final int[] colors;

        ColorScheme(int... colors) {
            this.colors = colors;
        }

        @Override
        public int[] getToneColors() {
            // Returns the constant's own array; ChineseSettings.getToneColors clones it before
            // writing per-tone colours into it.
            return colors;
        }
    }
}
