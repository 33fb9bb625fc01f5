/*
 * Defines the Mandarin language as a singleton that gives the shared Chinese language base a
 * pinyin syllable table, the phonetic types and the tone color schemes, and adds Mandarin-specific
 * rules. Static helpers compute tone sandhi and place pinyin tone marks; the audio lookup and
 * PinyinWord call these helpers. getSandhiTone picks the changed tone, and getSandhiPinyin appends
 * that tone to the first syllable's toneless text. Typed queries go through splitPinyinSets, which
 * first normalizes them to numbered pinyin and then has the base class split them against the
 * table's character trie. isRejectedSplit overrides the base class's check on a proposed split.
 */
package com.lannora.dictroid.lang.pinyin;

import android.content.Context;
import android.util.Pair;

import com.lannora.dictroid.lang.SearchLang;
import com.lannora.dictroid.lang.english.EnglishSearchLang;
import com.lannora.dictroid.lang.zh.ChineseChars;
import com.lannora.dictroid.lang.zh.ChineseConverter;
import com.lannora.dictroid.lang.zh.ChineseEntry;
import com.lannora.dictroid.lang.zh.ChineseLanguage;
import com.lannora.dictroid.lang.zh.ChineseSettings;
import com.lannora.dictroid.lang.zh.SyllableTable;
import com.lannora.dictroid.util.Language;
import com.lannora.dictroid.util.Log;
import com.lannora.dictroid.word.zh.HanziCodePoint;
import com.lannora.dictroid.word.zh.HanziWord;
import com.lannora.dictroid.word.zh.Sized;
import com.lannora.dictroid.word.zh.ZhSyllableEntry;
import com.lannora.dictroid.word.zh.ZhWordUtils;
import com.lannora.dictroid.word.zh.phonetic.PhoneticAdapter;
import com.lannora.dictroid.word.zh.phonetic.PhoneticSyllable;
import com.lannora.dictroid.word.zh.phonetic.PhoneticUtils;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MandarinLanguage extends ChineseLanguage<PinyinWord> {

    private static final String TAG = "MandarinLanguage";

    /**
     * volatile is what makes the double-checked locking in getInstance sound: without it another
     * thread could see a non-null reference to a half-built object.
     */
    private static volatile MandarinLanguage instance;

    /**
     * URI query names of the traditional, simplified and pinyin keys.
     */
    public static final String[] GENERIC_KEYS = {
        "t", "s", "p"
    };

    /**
     * Intent extra names, in the same order as GENERIC_KEYS, so index i names the same value
     * (traditional, simplified, pinyin) in both arrays.
     */
    public static final String[] SPECIFIC_KEYS = {
            "com.hanpingchinese.intent.extra.TRADITIONAL",
            "com.hanpingchinese.intent.extra.SIMPLIFIED",
            "com.hanpingchinese.intent.extra.PINYIN"
    };

    /**
     * Matches two numbered syllables in a row that are each a single letter, such as "e2 r5" or
     * "a1 e2", starting at the input start or after a space; groups 1 and 2 capture the two
     * letters.
     */
    private static final Pattern ERHUA_PATTERN =
            Pattern.compile("(?: |^)([a-z])[0-5] ([a-z])[0-5]", Pattern.CASE_INSENSITIVE);

    /**
     * Anonymous subclass with an empty body, so every method keeps PhoneticAdapter's own behavior.
     */
    private final PhoneticAdapter phoneticAdapter = new PhoneticAdapter() {};

    private MandarinLanguage(PinyinSyllableTable data) {
        // The base class stores the table in the table field, which getPinyinTable casts back.
        super(Language.CMN, PhoneticType.VALUES, 5,
                ColorScheme.values(), data);
    }

    @Override
    public SyllableTable getTable() {
        return getPinyinTable();
    }

    public PinyinSyllableTable getPinyinTable() {
        // The cast holds because the only constructor accepts nothing but a PinyinSyllableTable.
        return (PinyinSyllableTable) table;
    }

    public static MandarinLanguage getInstance() {
        // The first check skips locking once the instance exists; the second, under the class
        // lock, stops two threads from each building one.
        if (instance == null) {
            synchronized (MandarinLanguage.class) {
                if (instance == null) {
                    instance = new MandarinLanguage(new PinyinSyllableTable());
                }
            }
        }
        return instance;
    }

    @Override
    public HanziWord createDefaultWord() {
        // Sample word with traditional chars, simplified chars and numbered pinyin, one syllable
        // per character; de5 carries the neutral tone 5.
        return createWordEntry("三國演義的", "三国演义的", "san1 guo2 yan3 yi4 de5");
    }

    public static boolean isErhua(PhoneticSyllable syllable) {
        // Only PinyinWord knows about erhua, so any other syllable type counts as not erhua.
        if (!(syllable instanceof PinyinWord))
            return false;
        return ((PinyinWord) syllable).isErhua();
    }

    /**
     * @return the numbered pinyin of the first syllable with the tone it takes
     *         before the second one, or null if no tone sandhi applies
     */
    public static String getSandhiPinyin(ZhSyllableEntry first, ZhSyllableEntry second) {
        int sandhiTone = getSandhiTone(first, second);
        if (sandhiTone <= 0)
            return null;
        // Example: ni3 before hao3 gives sandhi tone 2, so this returns the toneless text plus
        // "2", giving "ni2".
        return first.getLexeme().formatFor(PhoneticType.PINYIN_NUMBERED) + sandhiTone;
    }

    /**
     * @return the tone the first syllable takes before the second one, or -1
     *         if no tone sandhi applies
     */
    public static int getSandhiTone(ZhSyllableEntry first, ZhSyllableEntry second) {
        // Every missing or invalid input yields -1, which getSandhiPinyin and compareSyllable
        // treat as no sandhi.
        if (first == null || second == null)
            return -1;
        PhoneticSyllable firstSyllable = first.getLexeme();
        if (firstSyllable == null || !firstSyllable.isValid())
            return -1;
        HanziCodePoint codePoint = ZhWordUtils.asCodePoint(first.getSyllable());
        if (codePoint == null)
            return -1;
        int firstTone = firstSyllable.getTone();
        PhoneticSyllable secondSyllable = second.getLexeme();
        if (secondSyllable == null || !secondSyllable.isValid())
            return -1;
        int secondTone = secondSyllable.getTone();
        // Uses the traditional code point when the entry is written in its alternate characters,
        // otherwise the simplified one, so 一 and 不 are recognised in either script.
        switch (ZhWordUtils.isAltChars((Sized) first) ? codePoint.getTraditionalCodePoint() : codePoint.getSimplifiedCodePoint()) {
            case 0x4E00: // 一
                // 一 in tone 1 becomes tone 2 before a tone 4 syllable (yi1 + ge4 gives 2) and tone
                // 4 before any other tone, including tone 5.
                if (firstTone == 1) {
                    Log.info(TAG, "Applying 一 tone sandhi");
                    if (secondTone == 4)
                        return 2;
                    return 4;
                }
                break;
            case 0x4E0D: // 不
                // 不 changes only before another tone 4 (bu4 + shi4 gives 2); in all other cases
                // the break falls through to the third-tone rule below.
                if (firstTone == 4 && secondTone == 4) {
                    Log.info(TAG, "Applying 不 tone sandhi");
                    return 2;
                }
                break;
            default:
                break;
        }
        // Two third tones in a row: the first becomes tone 2 (ni3 hao3 gives 2).
        if (firstTone != 3 || secondTone != 3)
            return -1;
        Log.info(TAG, "Applying 'two 3rd tones' tone sandhi");
        return 2;
    }

    @Override
    protected boolean isRejectedSplit(String pinyin) {
        // Rejects the split as soon as two adjacent one-letter syllables are found unless both
        // letters are 'e'; for example "a1 e2" is rejected and "e4 e4" is kept.
        Matcher matcher = ERHUA_PATTERN.matcher(pinyin);
        // Each new search resumes at the second letter of the previous match.
        for (int start = 0; matcher.find(start); start = matcher.start(2)) {
            if (!('e' == matcher.group(1).charAt(0) && 'e' == matcher
                    .group(2).charAt(0)))
                return true;
        }
        return false;
    }

    public Pair<Set<String>, Set<String>> splitPinyinSets(String expr) {
        // Normalizes the input to numbered pinyin first so the base class splits one canonical
        // spelling; the pair holds the toneless set first and the toned set second.
        String canonicalPinyin = toPinyinNumbered(expr);
        return buildPatternSets(canonicalPinyin, table.getCharTrie());
    }

    public static String toPinyinNumbered(String expr) {
        return PhoneticUtils.normalizeRomanization(expr,5);
    }

    /**
     * takes a toneless into a fancy tone. Assumes a single (lowercase) vowel
     * sequence per syllable
     */
    public static String addToneMark(String toneless, int tone) {
        // A tone outside 1 to 5, or empty text, gets the digit appended instead of a mark, e.g.
        // ("ma", 7) gives "ma7".
        if (tone < 1 || tone > 5 || toneless.length() < 1)
            return toneless + tone;
        // The neutral tone takes no mark; only 'v' is rewritten as ü.
        if(tone == 5) {
            toneless = toneless.replace('v', '\u00fc');
            return toneless;
        }
        String vowels = getVowels(toneless);
        final int vowelCount = vowels.length();
        char toReplace = 'o';
        switch (vowelCount) {
            case 0:
                //no vowels in the string...just play it safe and go first
                toReplace = toneless.charAt(0);
                break;
            case 1:
                toReplace = vowels.charAt(0);
                break;
            // With several vowels the mark goes on 'a', else 'e', else the 'o' of "ou", else the
            // second vowel: "hao" marks a, "zhou" marks o, "guo" marks o, "liu" marks u.
            default:
                if (vowels.contains("a"))
                    toReplace = 'a';
                else if (vowels.contains("e"))
                    toReplace = 'e';
                else if (vowels.contains("ou"))
                    toReplace = 'o';
                else
                    toReplace = vowels.charAt(1);
                break;
        }
        // toneVariant supplies the marked form of the chosen vowel for this tone.
        toneless = toneless.replace(toReplace, toneVariant(toReplace, tone));
        toneless = toneless.replace('v', '\u00fc');
        return toneless;
    }

    private static String getVowels(String toneless) {
        // Keeps only a, e, i, o, u, ü and v, in their original order, so "zhuang" yields "ua".
        return toneless.replaceAll("[^aeiou\u00fcv]", "");
    }

    @Override
    public com.lannora.dictroid.word.zh.phonetic.PhoneticType parsePhoneticType(String value) {
        // Accepts NONE, the three spellings "PINYIN", "PIN1YIN1" and "ZHUYIN", then any exact enum
        // constant name such as "PINYIN_NUMBERED"; every other value is logged and gives null.
        if(value == null)
            return null;
        if(com.lannora.dictroid.word.zh.phonetic.PhoneticType.NONE.name().equals(value))
            return com.lannora.dictroid.word.zh.phonetic.PhoneticType.NONE;
        else if("PINYIN".equals(value))
            return PhoneticType.PINYIN_MARKED;
        else if("PIN1YIN1".equals(value))
            return PhoneticType.PINYIN_NUMBERED;
        else if("ZHUYIN".equals(value))
            return PhoneticType.ZHUYIN_MARKED;
        else {
            try {
                return PhoneticType.valueOf(value);
            } catch(Exception e) {
                Log.error(TAG, "Unable to parse name: " + value);
                return null;
            }
        }
    }

    @Override
    public ChineseSettings.ChineseVariant getDefaultVariant(Context ctx) {
        return ChineseChars.isTraditionalPreferred(ctx) ?
                ChineseSettings.ChineseVariant.TRAD :
                ChineseSettings.ChineseVariant.SIMP;
    }

    /**
     * Sample queries, each mapped to the {@link SearchLang} expected to handle it.
     */
    @Override
    public Map<String, SearchLang> buildEntryMap(ChineseSettings.ChineseVariant variant,
                                          com.lannora.dictroid.word.zh.phonetic.PhoneticType type) {
        // Gets the converter for the requested variant, so the Chinese sample keys below are in
        // the same script the user reads.
        ChineseConverter chinese = ChineseConverter.getInstance(variant);
        PinyinRomanization romanization = PinyinRomanization.getInstance();
        EnglishSearchLang english = EnglishSearchLang.getInstance();

        // LinkedHashMap keeps the samples in insertion order.
        final Map<String, SearchLang> testCases =
                new LinkedHashMap<String,SearchLang>();
        testCases.put("hello",english);
        testCases.put("朋友",chinese);
        testCases.put("pengyou",romanization);
        testCases.put("friend",english);
        testCases.put(variant.isTraditional() ? "謝謝您下載我們的軟件" : "谢谢您下载我们的软件",chinese);
        testCases.put(variant.isTraditional() ? "普通話" : "普通话",chinese);
        testCases.put(variant.isTraditional() ? "服務員" : "服务员",chinese);
        testCases.put(variant.isTraditional() ? "結帳" : "结帐",chinese);
        testCases.put(variant.isTraditional() ? "春節" : "春节",chinese);
        testCases.put(variant.isTraditional() ? "新年快樂" : "新年快乐",chinese);
        if(variant.isTraditional())
            testCases.put("麻婆豆腐",chinese);
        else
            testCases.put("麻婆豆腐",chinese);
        return testCases;
    }

    /**
     * Each scheme holds five tone colors by position: index 0 for tone 1 up to index 4 for the
     * neutral tone 5.
     */
    private enum ColorScheme implements ChineseEntry.ToneColors {

        HANPING(-12409355, -11751600, -689152, -2937041, -6381922),
        DUMMITT(-2937041, -689152, -11751600, -12409355, -6381922),
        THOMAS(-11751600, -12409355, -2937041, -12303292, -6381922),
        FISH(-2937041, -11751600, -12409355, -6543440, -6381922),
        UNIMELB(-12409355, -11751600, -6543440, -2937041, -6381922),
        SPECCY(-12409355, -2937041, -6543440, -11751600, -6381922);

        private final int[] colors;

        ColorScheme(int one, int two, int three, int four, int five) {
            this.colors = new int[]{one, two, three, four, five};
        }

        @Override
        public int[] getToneColors() {
            // Returns the enum's own array, so writing to it changes the scheme for every caller.
            return this.colors;
        }
    }
}
