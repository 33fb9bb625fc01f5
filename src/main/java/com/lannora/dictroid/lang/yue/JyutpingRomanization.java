/*
 * Defines the Jyutping syllable table: a fixed list of toneless Cantonese syllables, expanded at
 * construction into one syllable object per tone and indexed by toneless spelling, by sorted key
 * and in a character trie. Validity is decided separately, by splitting a spelling into an onset
 * and a rime drawn from the two nested enums, using name sets that are built lazily on first use
 * and shared by all threads. concatOnsetAndRime joins formatted parts and keeps the result only
 * when the table lists it, while isKnownSyllable, and through it createSyllable, go by the enums
 * alone. normalize rewrites a spelling toward Yale-like forms.
 */
package com.lannora.dictroid.lang.yue;

import com.lannora.dictroid.lang.zh.SyllableTable;
import com.lannora.dictroid.lang.zh.WordFormatter;
import com.lannora.dictroid.word.zh.phonetic.PhoneticType;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;
import java.util.TreeMap;

/**
 * An implementation of Jyutping romanization for the Cantonese dialect of Chinese.
 */
public class JyutpingRomanization extends SyllableTable<JyutpingSyllable> {

    /**
     * Set once by the static block to the same array object as unabbreviatedSyllables, so it is
     * the list the constructor expands; the abbreviated list is not the one the table is built
     * from.
     */
    public static final String[] syllables;

    /**
     * Initial sounds/onsets/consonants for Chinese syllables
     */
    public static enum Onset implements com.lannora.dictroid.lang.zh.Onset<RomanizationStyle> {
        B,
        C,
        D,
        F,
        G,
        GW,
        H,
        J,
        K,
        KW,
        L,
        M,
        N,
        NG,
        P,
        S,
        T,
        W,
        Z;

        @Override
        public String format(RomanizationStyle phoneticType) {
            return name().toLowerCase(Locale.US);
        }
    }

    /**
     * Last part (medial, vowel, final, body, etc) for Chinese syllables
     */
    public static enum Rime implements com.lannora.dictroid.lang.zh.Rime<RomanizationStyle> {
        AA,
        AAI,
        AAK,
        AAM,
        AAN,
        AANG,
        AAP,
        AAT,
        AAU,
        AI,
        AK,
        AM,
        AN,
        ANG,
        AP,
        AT,
        AU,
        E,
        EI,
        EK,
        EM,
        ENG,
        EOI,
        EON,
        EOT,
        EP,
        EU,
        I,
        IK,
        IM,
        IN,
        ING,
        IP,
        IT,
        IU,
        M,
        NG,
        O,
        OE,
        OEK,
        OENG,
        OI,
        OK,
        ON,
        ONG,
        OT,
        OU,
        U,
        UI,
        UK,
        UN,
        UNG,
        UT,
        YU,
        YUN,
        YUT;

        @Override
        public String format(RomanizationStyle phoneticType) {
            return name().toLowerCase(Locale.US);
        }
    }

    /**
     * Toneless syllables in sorted order; through syllables, each entry becomes maxTone table
     * entries plus input to the character trie.
     */
    private static final String[] unabbreviatedSyllables = {"aa", "aai", "aak", "aam", "aan", "aang", "aap", "aat", "aau", "ai", "ak",
            "am", "an", "ang", "ap", "au", "baa", "baai", "baak", "baan", "baang", "baat"
            , "baau", "bai", "bak", "bam", "ban", "bang", "bat", "be", "bei", "bek", "beng"
            , "bi", "bik", "bin", "bing", "bit", "biu", "bo", "bok", "bong", "bou", "bui"
            , "buk", "bun", "bung", "but", "caa", "caai", "caak", "caam", "caan", "caang",
            "caap", "caat", "caau", "cai", "cak", "cam", "can", "cang", "cap", "cat", "cau",
            "ce", "cek", "ceng", "ceoi", "ceon", "ceot", "ci", "cik", "cim", "cin", "cing",
            "cip", "cit", "ciu", "co", "coek", "coeng", "coi", "cok", "cong", "cou", "cuk",
            "cun", "cung", "cyu", "cyun", "cyut", "daa", "daai", "daam", "daan", "daap",
            "daat", "dai", "dak", "dam", "dan", "dang", "dap", "dat", "dau", "de", "dei",
            "dek", "deng", "deoi", "deon", "deot", "dep", "deu", "di", "dik", "dim", "din",
            "ding", "dip", "dit", "diu", "do", "doe", "doek", "doeng", "doi", "dok", "dong",
            "dou", "duk", "dung", "dut", "dyun", "dyut", "ei", "em", "faa", "faai", "faak",
            "faan", "faat", "fai", "fan", "fang", "fat", "fau", "fe", "fei", "fek", "fi",
            "fik", "fing", "fit", "fiu", "fo", "fok", "fong", "fu", "fui", "fuk", "fun",
            "fung", "fut", "gaa", "gaai", "gaak", "gaam", "gaan", "gaang", "gaap", "gaat",
            "gaau", "gai", "gam", "gan", "gang", "gap", "gat", "gau", "ge", "gei", "gek",
            "geng", "geoi", "gep", "gi", "gik", "gim", "gin", "ging", "gip", "git", "giu",
            "go", "goe", "goek", "goeng", "goi", "gok", "gon", "gong", "got", "gou", "gu",
            "gui", "guk", "gun", "gung", "gut", "gwaa", "gwaai", "gwaak", "gwaan", "gwaang",
            "gwaat", "gwai", "gwan", "gwang", "gwat", "gwe", "gwik", "gwing", "gwo", "gwok",
            "gwong", "gyun", "gyut", "haa", "haai", "haak", "haam", "haan", "haang", "haap",
            "haau", "hai", "hak", "ham", "han", "hang", "hap", "hat", "hau", "he", "hei",
            "hek", "heng", "heoi", "him", "hin", "hing", "hip", "hit", "hiu", "hng", "ho",
            "hoe", "hoeng", "hoi", "hok", "hon", "hong", "hot", "hou", "huk", "hung", "hyun",
            "hyut", "ik", "jaa", "jaai", "jaak", "jaang", "jaap", "jaau", "jai", "jam", "jan",
            "jap", "jat", "jau", "je", "jeng", "jeoi", "jeon", "ji", "jik", "jim", "jin",
            "jing", "jip", "jit", "jiu", "jo", "joek", "joeng", "juk", "jung", "jyu", "jyun",
            "jyut", "kaa", "kaai", "kaak", "kaan", "kaat", "kaau", "kai", "kak", "kam", "kan",
            "kang", "kap", "kat", "kau", "ke", "kei", "kek", "keoi", "keu", "ki", "kik", "kim",
            "kin", "king", "kip", "kit", "kiu", "ko", "koek", "koeng", "koi", "kok", "kong",
            "ku", "kui", "kuk", "kung", "kut", "kwaa", "kwaak", "kwaang", "kwai", "kwan", "kwik",
            "kwok", "kwong", "kyun", "kyut", "laa", "laai", "laak", "laam", "laan", "laang", "laap",
            "laat", "laau", "lai", "lak", "lam", "lan", "lang", "lap", "lat", "lau", "le", "lei",
            "lek", "lem", "leng", "leoi", "leon", "leot", "leu", "li", "lik", "lim", "lin",
            "ling", "lip", "lit", "liu", "lo", "loe", "loek", "loeng", "loi", "lok", "long",
            "lou", "luk", "lung", "lyun", "lyut", "m", "maa", "maai", "maak", "maan", "maang",
            "maat", "maau", "mai", "mak", "mam", "man", "mang", "mat", "mau", "me", "mei",
            "meng", "mi", "mik", "min", "ming", "mit", "miu", "mo", "mok", "mong", "mou",
            "mui", "muk", "mun", "mung", "mut", "naa", "naai", "naam", "naan", "naap", "naat",
            "naau", "nai", "nak", "nam", "nan", "nang", "nap", "nau", "ne", "nei", "neoi", "ng",
            "ngaa", "ngaai", "ngaak", "ngaam", "ngaan", "ngaang", "ngaap", "ngaat", "ngaau",
            "ngai", "ngak", "ngam", "ngan", "ngang", "ngap", "ngat", "ngau", "ngo", "ngoi",
            "ngok", "ngon", "ngong", "ngou", "ni", "nik", "nim", "nin", "ning", "nip", "niu",
            "no", "noeng", "noi", "nok", "nong", "nou", "nung", "nyun", "o", "oi", "ok", "on",
            "ong", "ou", "paa", "paai", "paak", "paan", "paang", "paat", "paau", "pai", "pan",
            "pang", "pat", "pau", "pe", "pei", "pek", "peng", "pi", "pik", "pin", "ping", "pit",
            "piu", "po", "poe", "pok", "pong", "pou", "pui", "puk", "pun", "pung", "put", "saa",
            "saai", "saak", "saam", "saan", "saang", "saap", "saat", "saau", "sai", "sak",
            "sam", "san", "sang", "sap", "sat", "sau", "se", "sei", "sek", "seng", "seoi",
            "seon", "seot", "seu", "si", "sik", "sim", "sin", "sing", "sip", "sit", "siu",
            "so", "soe", "soek", "soeng", "soi", "sok", "song", "sou", "suk", "sung", "syu",
            "syun", "syut", "taa", "taai", "taam", "taan", "taap", "taat", "tai", "tam", "tan",
            "tang", "tap", "tau", "tek", "teng", "teoi", "teon", "ti", "tik", "tim", "tin",
            "ting", "tip", "tit", "tiu", "to", "toe", "toi", "tok", "tong", "tou", "tuk",
            "tung", "tyun", "tyut", "uk", "ung", "waa", "waai", "waak", "waan", "waang", "waat",
            "wai", "wan", "wang", "wat", "we", "wi", "wik", "wing", "wo", "wok", "wong", "wou",
            "wu", "wui", "wun", "wut", "zaa", "zaai", "zaak", "zaam", "zaan", "zaang", "zaap",
            "zaat", "zaau", "zai", "zak", "zam", "zan", "zang", "zap", "zat", "zau", "ze", "zek",
            "zeng", "zeoi", "zeon", "zeot", "zi", "zik", "zim", "zin", "zing", "zip", "zit",
            "ziu", "zo", "zoe", "zoek", "zoeng", "zoi", "zok", "zong", "zou", "zui", "zuk",
            "zung", "zyu", "zyun", "zyut"};
    private static final String[] abbreviatedSyllables = {"aa", "aai", "aak", "aam", "aan", "aang", "aap", "aat", "aau", "ai", "ak"
            , "am", "an", "ang", "ap", "at", "au", "baa", "baai", "baak", "baan", "baang", "baat"
            , "baau", "bai", "bak", "bam", "ban", "bang", "bat", "bau", "be", "bei", "bek"
            , "beng", "bik", "bin", "bing", "bit", "biu", "bo", "bok", "bong", "bou", "bu"
            , "bui", "buk", "bun", "bung", "but", "caa", "caai", "caak", "caam", "caan"
            , "caang", "caap", "caat", "caau", "cai", "cak", "cam", "can", "cang", "cap"
            , "cat", "cau", "ce", "cek", "ceng", "ceoi", "ceon", "ceot", "ci", "cik", "cim"
            , "cin", "cing", "cip", "cit", "ciu", "co", "coek", "coeng", "coi", "cok", "cong"
            , "cou", "cuk", "cun", "cung", "cyu", "cyun", "cyut", "daa", "daai", "daak",
            "daam", "daan", "daang", "daap", "daat", "daau", "dai", "dak", "dam", "dan", "dang",
            "dap", "dat", "dau", "de", "dei", "dek", "deng", "deoi", "deon", "deot", "deu", "di",
            "dik", "dim", "din", "ding", "dip", "dit", "diu", "do", "doe", "doek", "doeng", "doi",
            "dok", "dong", "dou", "duk", "dung", "dyun", "dyut", "e", "ei", "eot", "faa", "faai",
            "faak", "faan", "faat", "faau", "fai", "fan", "fang", "fat", "fau", "fe", "fei", "fik",
            "fing", "fit", "fiu", "fo", "fok", "fong", "fu", "fui", "fuk", "fun", "fung", "fut",
            "gaa", "gaai", "gaak", "gaam", "gaan", "gaang", "gaap", "gaat", "gaau", "gai", "gak",
            "gam", "gan", "gang", "gap", "gat", "gau", "ge", "gei", "geng", "geoi", "gep", "gi",
            "gik", "gim", "gin", "ging", "gip", "git", "giu", "go", "goe", "goek", "goeng",
            "goi", "gok", "gon", "gong", "got", "gou", "gu", "gui", "guk", "gun", "gung", "gut",
            "gwaa", "gwaai", "gwaak", "gwaan", "gwaang", "gwaat", "gwai", "gwan", "gwang",
            "gwat", "gwe", "gwi", "gwik", "gwing", "gwit", "gwo", "gwok", "gwong", "gwu",
            "gwun", "gyun", "gyut", "haa", "haai", "haak", "haam", "haan", "haang", "haap",
            "haat", "haau", "hai", "hak", "ham", "han", "hang", "hap", "hat", "hau", "he",
            "hei", "hek", "heng", "heoi", "hi", "him", "hin", "hing", "hip", "hit", "hiu",
            "hm", "hng", "ho", "hoe", "hoeng", "hoi", "hok", "hon", "hong", "hot", "hou",
            "huk", "hung", "hyun", "hyut", "jaa", "jaai", "jaak", "jaang", "jaap", "jaau",
            "jai", "jam", "jan", "jap", "jat", "jau", "je", "jeng", "jeoi", "jeon", "ji",
            "jik", "jim", "jin", "jing", "jip", "jit", "jiu", "jo", "joek", "joeng", "juk",
            "jung", "jyu", "jyun", "jyut", "kaa", "kaai", "kaak", "kaam", "kaan", "kaap",
            "kaat", "kaau", "kai", "kak", "kam", "kan", "kang", "kap", "kat", "kau", "ke",
            "kei", "kek", "keoi", "kep", "ki", "kik", "kim", "kin", "king", "kip", "kit",
            "kiu", "ko", "koe", "koek", "koeng", "koi", "kok", "kong", "ku", "kui", "kuk",
            "kung", "kut", "kwaa", "kwaai", "kwaak", "kwaan", "kwaang", "kwaat", "kwai",
            "kwan", "kwang", "kwik", "kwok", "kwong", "kwu", "kwui", "kwun", "kwut", "kyun",
            "kyut", "laa", "laai", "laak", "laam", "laan", "laang", "laap", "laat", "laau",
            "lai", "lak", "lam", "lan", "lang", "lap", "lat", "lau", "le", "lei", "lek", "lem",
            "leng", "leoi", "leon", "leot", "li", "lik", "lim", "lin", "ling", "lip", "lit",
            "liu", "lo", "loe", "loek", "loeng", "loi", "lok", "long", "lou", "luk", "lung",
            "lyun", "lyut", "m", "maa", "maai", "maak", "maan", "maang", "maat", "maau", "mai",
            "mak", "mam", "man", "mang", "mat", "mau", "me", "mei", "meng", "mi", "mik", "min",
            "ming", "mit", "miu", "mo", "moi", "mok", "mong", "mou", "mui", "muk", "mun", "mung",
            "mut", "naa", "naai", "naam", "naan", "naang", "naap", "naat", "naau", "nai", "nak",
            "nam", "nan", "nang", "nap", "nat", "nau", "ne", "nei", "neng", "neoi", "neot", "ng",
            "ngaa", "ngaai", "ngaak", "ngaam", "ngaan", "ngaang", "ngaap", "ngaat", "ngaau",
            "ngai", "ngak", "ngam", "ngan", "ngang", "ngap", "ngat", "ngau", "nge", "ngi", "ngit",
            "ngo", "ngoi", "ngok", "ngon", "ngong", "ngou", "nguk", "ngung", "ni", "nik", "nim",
            "nin", "ning", "nip", "nit", "niu", "no", "noeng", "noi", "nok", "nong", "nou", "nuk",
            "nung", "nyun",
            "o", "oe", "oi", "ok", "on", "ong", "ou", "paa", "paai", "paak", "paan", "paang",
            "paat", "paau", "pai", "pak", "pan", "pang", "pat", "pau", "pe", "pei", "pek", "peng",
            "pik", "pin", "ping", "pit", "piu", "po", "pok", "pong", "pou", "pui", "puk", "pun",
            "pung", "put", "saa", "saai", "saak", "saam", "saan", "saang", "saap", "saat", "saau",
            "sai", "sak", "sam", "san", "sang", "sap", "sat", "sau", "se", "sei", "sek", "seng",
            "seoi", "seon", "seot", "si", "sik", "sim", "sin", "sing", "sip", "sit", "siu", "so",
            "soe", "soek", "soeng", "soi", "sok", "song", "sou", "suk", "sung", "syu", "syun",
            "syut", "taa", "taai", "taam", "taan", "taang", "taap", "taat", "taau", "tai", "tam",
            "tan", "tang", "tap", "tat", "tau", "tek", "teng", "teoi", "teon", "teot", "ti", "tik",
            "tim", "tin", "ting", "tip", "tit", "tiu", "to", "toe", "toi", "tok", "tong", "tou",
            "tuk", "tung", "tyun", "tyut", "uk", "ung", "waa", "waai", "waak", "waan", "waang",
            "waat", "wai", "wak", "wan", "wang", "wat", "wau", "we", "wi", "wik", "wing", "wo",
            "wok", "wong", "wu", "wui", "wun", "wut", "zaa", "zaai", "zaak", "zaam", "zaan",
            "zaang", "zaap", "zaat", "zaau", "zai", "zak", "zam", "zan", "zang", "zap", "zat",
            "zau", "ze", "zek", "zeng", "zeoi", "zeon", "zeot", "zi", "zik", "zim", "zin", "zing",
            "zip", "zit", "ziu", "zo", "zoe", "zoek", "zoeng", "zoi", "zok", "zong", "zou", "zui",
            "zuk", "zung", "zyu", "zyun", "zyut"};
    /**
     * Lowercase onset and rime names, built on the first call to isValidSyllable; volatile lets
     * the double-checked locking there publish each fully built set to other threads.
     */
    private static volatile Set<String> initials;
    private static volatile Set<String> finals;

    @Override
    protected JyutpingSyllable createSyllable(final String syllable, final int tone) {
        return createValidSyllable(syllable, tone);
    }

    @Override
    public boolean isKnownSyllable(String syllable) {
        return JyutpingRomanization.isValidSyllable(syllable);
    }

    /**
     * @param syllable a syllable without tone
     * @return true if the syllable is a valid jyutping syllable
     */
    public static boolean isValidSyllable(String syllable) {
        // Stays false for null input; otherwise the lowercased spelling is tested first as a bare
        // rime, then as onset plus rime.
        boolean result = false;
        if (syllable != null) {
            syllable = syllable.toLowerCase(Locale.US);
            // Each set is built at most once: the second null check inside the lock stops a thread
            // that waited on the lock from rebuilding a set another thread has just assigned.
            if (initials == null) {
                synchronized (JyutpingRomanization.class) {
                    if (initials == null) {
                        initials = namesOf(Onset.values());
                    }
                }
            }
            if (finals == null) {
                synchronized (JyutpingRomanization.class) {
                    if (finals == null) {
                        finals = namesOf(Rime.values());
                    }
                }
            }
            // A bare rime counts, e.g. "aa" or "yu"; because this test comes before the onset
            // test, "m" and "ng", which are both onsets and rimes, are accepted.
            if (finals.contains(syllable)) {
                result = true;
            } else if (!initials.contains(syllable)) {
                // Every onset that prefixes the spelling is tried until one leaves a valid rime,
                // so the arbitrary HashSet order does not change the result: for "gwaang", G
                // leaves "waang" (no rime) while GW leaves "aang" (a rime); for "ngaa", N leaves
                // "gaa" while NG leaves "aa".
                for (String initial : initials) {
                    if (syllable.startsWith(initial)) {
                        // The remainder is never empty here, since a spelling equal to an onset
                        // was excluded above.
                        String end = syllable.substring(initial.length());
                        if (finals.contains(end)) {
                            result = true;
                            break;
                        }
                    }
                }
            }
        }
        return result;
    }

    /**
     * Duplicate formatted names would collapse into a single set entry.
     */
    private static Set<String> namesOf(WordFormatter<?>[] values) {
        final Set<String> result = new HashSet<>();
        for (WordFormatter<?> val : values) {
            // For the Onset and Rime values passed here, format never reads its style argument, so
            // null still yields the lowercase enum names.
            result.add(val.format(null));
        }
        return result;
    }

    /**
     * Converts a Jyutping syllable to a Yale-like spelling
     * (for example "z" becomes "j", "c" becomes "ch" and "j"/"jy" becomes "y").
     *
     * @param jyutpingSyllable Cantonese romanized syllable
     * @return the converted syllable
     */
    public static String normalize(final String jyutpingSyllable) {
        // The rewrites run in a fixed order that matters: the j/jy rule runs before z becomes j,
        // so "zi" ends as "ji" rather than being carried on to "yi". A null argument throws
        // NullPointerException from the first replaceAll.
        String result;
        // Anchored at both ends, so only the whole syllable "aa" shortens to "a"; "gaa" is left
        // alone.
        result = jyutpingSyllable.replaceAll("^aa$", "a");
        // Both vowel pairs become "eu" anywhere in the syllable: "ceoi" becomes "ceui" here and
        // "cheui" after the c rule, and "zoeng" becomes "zeung" and then "jeung".
        result = result.replaceAll("oe|eo", "eu");
        // A leading j takes an optional following y with it: "jyut" gives "yut" and "jan" gives
        // "yan".
        result = result.replaceAll("^j(?:y)?", "y");
        result = result.replaceAll("^z", "j");
        // Only a leading c expands, e.g. "cyu" gives "chyu".
        result = result.replaceAll("^c", "ch");
        return result;
    }

    /**
     * Indexed by digit value, so superscriptDigits[3] is superscript 3; the entries cover 0
     * through 6, which spans the six tone numbers.
     */
    public static final char[] superscriptDigits = {
            '\u2070', // superscript 0
            '\u00b9', // superscript 1
            '\u00b2', // superscript 2
            '\u00b3', // superscript 3
            '\u2074', // superscript 4
            '\u2075', // superscript 5
            '\u2076' // superscript 6
    };

    static {
        // Static initializers run in textual order, so unabbreviatedSyllables is already filled
        // when this assignment runs, and syllables is non-null before any constructor reads it.
        syllables = unabbreviatedSyllables;
    }

    /**
     * Package-private; fills syllableMap, sortedEntries and charTrie from syllables, so each new
     * instance repeats the full expansion.
     */
    JyutpingRomanization() {
        super(6);
        this.syllableMap = new HashMap<>();
        this.sortedEntries = new TreeMap<>();
        for (int i = 0; i < syllables.length; i++) {
            final String syllable = syllables[i];
            // One slot per tone: tone t goes to index t - 1, so the loop below covers tones 1
            // through maxTone.
            final JyutpingSyllable[] entries = new JyutpingSyllable[this.maxTone];
            for (int tone = 1; tone <= entries.length; tone++) {
                final JyutpingSyllable jyutpingSyllable = new JyutpingSyllable(syllable, tone);
                entries[tone - 1] = jyutpingSyllable;
                // sortedEntries is a TreeMap, so entries stay ordered by their keys; an equal key
                // from a later syllable would replace an earlier one.
                this.sortedEntries.put(jyutpingSyllable.getKey(), jyutpingSyllable);
            }
            // Keyed by the toneless syllable; concatOnsetAndRime tests table membership through this
            // map.
            this.syllableMap.put(syllable, entries);
        }
        // The trie is built from the same list that fills syllableMap.
        this.charTrie = buildCharTrie(syllables);
    }

    /**
     * Joins the formatted onset and rime, or uses whichever one is non-null, and returns the
     * spelling only if the table lists it: GW with AANG gives "gwaang", M alone gives "m", and B
     * with EP gives null because "bep" is not in the list even though isKnownSyllable accepts it.
     * Both null gives null.
     */
    @Override
    public String concatOnsetAndRime(com.lannora.dictroid.lang.zh.Onset onset,
                                  com.lannora.dictroid.lang.zh.Rime rime,
                                  PhoneticType phoneticType) {
        String key;
        if (onset == null) {
            if (rime == null) {
                return null;
            } else {
                key = rime.format(phoneticType);
            }
        } else {
            key = onset.format(phoneticType);
            if (rime != null) {
                key += rime.format(phoneticType);
            }
        }
        // Membership is checked against syllableMap, that is the syllable list, not against the
        // enum composition used by isValidSyllable.
        if (syllableMap.containsKey(key)) {
            return key;
        }
        return null;
    }

    /**
     * Rejects spellings that fail isKnownSyllable and otherwise builds a new syllable object on
     * each call, not one of the cached table entries; the tone is passed through as given.
     */
    protected JyutpingSyllable createValidSyllable(String full, int tone){
        if(!isKnownSyllable(full)){
            return null;
        }
        return new JyutpingSyllable(full, tone);
    }

    @Override
    public com.lannora.dictroid.lang.zh.Onset[] getOnsets() {
        return Onset.values();
    }

    @Override
    public com.lannora.dictroid.lang.zh.Rime[] getRimes() {
        return Rime.values();
    }
}
