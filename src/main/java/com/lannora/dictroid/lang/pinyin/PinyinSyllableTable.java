/*
 * Builds the pinyin syllable table from SYLLABLES, a flat list of toneless pinyin and zhuyin
 * pairs. ZHUYIN_TONE_MARKS is indexed by tone - 1, with an empty string at index 0. The
 * constructor makes one PinyinWord per syllable and tone and files each word in two places: by
 * toneless syllable in syllableMap, and by syllable plus tone digit in sortedEntries. It then
 * builds a character trie over the toneless syllables. After construction the table is fixed:
 * isKnownSyllable consults syllableMap, createSyllable adds nothing, and onsets and rimes are
 * empty.
 */
package com.lannora.dictroid.lang.pinyin;

import com.lannora.dictroid.lang.zh.Onset;
import com.lannora.dictroid.lang.zh.Rime;
import com.lannora.dictroid.lang.zh.SyllableTable;

import java.util.HashMap;
import java.util.TreeMap;

/**
 * The standard Mandarin pinyin syllables with their zhuyin, each in tones 1 to 5 (5 is the
 * neutral tone). 'v' stands for 'ü', and "r" is the erhua syllable.
 */
public class PinyinSyllableTable extends SyllableTable<PinyinWord> {

    /**
     * Zhuyin tone marks, indexed by tone - 1; tone 1 has none.
     */
    public static final String[] ZHUYIN_TONE_MARKS = {"", "\u02ca", "\u02c7", "\u02cb", "\u02d9"};

    /**
     * Pairs of toneless pinyin and zhuyin.
     */
    private static final String[] SYLLABLES = {
            "a", "ㄚ", "ai", "ㄞ", "an", "ㄢ", "ang", "ㄤ", "ao", "ㄠ", "ba", "ㄅㄚ", "bai", "ㄅㄞ",
            "ban", "ㄅㄢ", "bang", "ㄅㄤ", "bao", "ㄅㄠ", "bei", "ㄅㄟ", "ben", "ㄅㄣ", "beng", "ㄅㄥ",
            "bi", "ㄅㄧ", "bian", "ㄅㄧㄢ", "biao", "ㄅㄧㄠ", "bie", "ㄅㄧㄝ", "bin", "ㄅㄧㄣ", "bing", "ㄅㄧㄥ",
            "bo", "ㄅㄛ", "bu", "ㄅㄨ", "ca", "ㄘㄚ", "cai", "ㄘㄞ", "can", "ㄘㄢ", "cang", "ㄘㄤ", "cao", "ㄘㄠ",
            "ce", "ㄘㄜ", "cen", "ㄘㄣ", "ceng", "ㄘㄥ", "ci", "ㄘ", "cong", "ㄘㄨㄥ", "cou", "ㄘㄡ",
            "cu", "ㄘㄨ", "cuan", "ㄘㄨㄢ", "cui", "ㄘㄨㄟ", "cun", "ㄘㄨㄣ", "cuo", "ㄘㄨㄛ", "cha", "ㄔㄚ",
            "chai", "ㄔㄞ", "chan", "ㄔㄢ", "chang", "ㄔㄤ", "chao", "ㄔㄠ", "che", "ㄔㄜ", "chen", "ㄔㄣ",
            "cheng", "ㄔㄥ", "chi", "ㄔ", "chong", "ㄔㄨㄥ", "chou", "ㄔㄡ", "chu", "ㄔㄨ", "chua", "ㄔㄨㄚ",
            "chuai", "ㄔㄨㄞ", "chuan", "ㄔㄨㄢ", "chuang", "ㄔㄨㄤ", "chui", "ㄔㄨㄟ", "chun", "ㄔㄨㄣ",
            "chuo", "ㄔㄨㄛ", "da", "ㄉㄚ", "dai", "ㄉㄞ", "dan", "ㄉㄢ", "dang", "ㄉㄤ", "dao", "ㄉㄠ",
            "de", "ㄉㄜ", "dei", "ㄉㄟ", "den", "ㄉㄣ", "deng", "ㄉㄥ", "di", "ㄉㄧ", "dia", "ㄉㄧㄚ",
            "dian", "ㄉㄧㄢ", "diao", "ㄉㄧㄠ", "die", "ㄉㄧㄝ", "ding", "ㄉㄧㄥ", "diu", "ㄉㄧㄡ", "dong", "ㄉㄨㄥ",
            "dou", "ㄉㄡ", "du", "ㄉㄨ", "duan", "ㄉㄨㄢ", "dui", "ㄉㄨㄟ", "dun", "ㄉㄨㄣ", "duo", "ㄉㄨㄛ",
            "e", "ㄜ", "ei", "ㄟ", "en", "ㄣ", "eng", "ㄥ", "er", "ㄦ", "fa", "ㄈㄚ", "fan", "ㄈㄢ",
            "fang", "ㄈㄤ", "fei", "ㄈㄟ", "fen", "ㄈㄣ", "feng", "ㄈㄥ", "fo", "ㄈㄛ", "fou", "ㄈㄡ",
            "fu", "ㄈㄨ", "ga", "ㄍㄚ", "gai", "ㄍㄞ", "gan", "ㄍㄢ", "gang", "ㄍㄤ", "gao", "ㄍㄠ", "ge", "ㄍㄜ",
            "gei", "ㄍㄟ", "gen", "ㄍㄣ", "geng", "ㄍㄥ", "gong", "ㄍㄨㄥ", "gou", "ㄍㄡ", "gu", "ㄍㄨ",
            "gua", "ㄍㄨㄚ", "guai", "ㄍㄨㄞ", "guan", "ㄍㄨㄢ", "guang", "ㄍㄨㄤ", "gui", "ㄍㄨㄟ", "gun", "ㄍㄨㄣ",
            "guo", "ㄍㄨㄛ", "ha", "ㄏㄚ", "hai", "ㄏㄞ", "han", "ㄏㄢ", "hang", "ㄏㄤ", "hao", "ㄏㄠ",
            "he", "ㄏㄜ", "hei", "ㄏㄟ", "hen", "ㄏㄣ", "heng", "ㄏㄥ", "hm", "ㄏㄇ", "hng", "ㄏㄫ",
            "hong", "ㄏㄨㄥ", "hou", "ㄏㄡ", "hu", "ㄏㄨ", "hua", "ㄏㄨㄚ", "huai", "ㄏㄨㄞ", "huan", "ㄏㄨㄢ",
            "huang", "ㄏㄨㄤ", "hui", "ㄏㄨㄟ", "hun", "ㄏㄨㄣ", "huo", "ㄏㄨㄛ", "ji", "ㄐㄧ", "jia", "ㄐㄧㄚ",
            "jian", "ㄐㄧㄢ", "jiang", "ㄐㄧㄤ", "jiao", "ㄐㄧㄠ", "jie", "ㄐㄧㄝ", "jin", "ㄐㄧㄣ", "jing", "ㄐㄧㄥ",
            "jiong", "ㄐㄩㄥ", "jiu", "ㄐㄧㄡ", "ju", "ㄐㄩ", "juan", "ㄐㄩㄢ", "jue", "ㄐㄩㄝ", "jun", "ㄐㄩㄣ",
            "ka", "ㄎㄚ", "kai", "ㄎㄞ", "kan", "ㄎㄢ", "kang", "ㄎㄤ", "kao", "ㄎㄠ", "ke", "ㄎㄜ",
            "kei", "ㄎㄟ", "ken", "ㄎㄣ", "keng", "ㄎㄥ", "kong", "ㄎㄨㄥ", "kou", "ㄎㄡ", "ku", "ㄎㄨ",
            "kua", "ㄎㄨㄚ", "kuai", "ㄎㄨㄞ", "kuan", "ㄎㄨㄢ", "kuang", "ㄎㄨㄤ", "kui", "ㄎㄨㄟ", "kun", "ㄎㄨㄣ",
            "kuo", "ㄎㄨㄛ", "la", "ㄌㄚ", "lai", "ㄌㄞ", "lan", "ㄌㄢ", "lang", "ㄌㄤ", "lao", "ㄌㄠ",
            "le", "ㄌㄜ", "lei", "ㄌㄟ", "leng", "ㄌㄥ", "li", "ㄌㄧ", "lia", "ㄌㄧㄚ", "lian", "ㄌㄧㄢ",
            "liang", "ㄌㄧㄤ", "liao", "ㄌㄧㄠ", "lie", "ㄌㄧㄝ", "lin", "ㄌㄧㄣ", "ling", "ㄌㄧㄥ", "liu", "ㄌㄧㄡ",
            "lo", "ㄌㄛ", "long", "ㄌㄨㄥ", "lou", "ㄌㄡ", "lu", "ㄌㄨ", "luan", "ㄌㄨㄢ", "lun", "ㄌㄨㄣ",
            "luo", "ㄌㄨㄛ", "lv", "ㄌㄩ", "lve", "ㄌㄩㄝ", "m", "ㄇ", "ma", "ㄇㄚ", "mai", "ㄇㄞ", "man", "ㄇㄢ",
            "mang", "ㄇㄤ", "mao", "ㄇㄠ", "me", "ㄇㄜ", "mei", "ㄇㄟ", "men", "ㄇㄣ", "meng", "ㄇㄥ",
            "mi", "ㄇㄧ", "mian", "ㄇㄧㄢ", "miao", "ㄇㄧㄠ", "mie", "ㄇㄧㄝ", "min", "ㄇㄧㄣ", "ming", "ㄇㄧㄥ",
            "miu", "ㄇㄧㄡ", "mo", "ㄇㄛ", "mou", "ㄇㄡ", "mu", "ㄇㄨ", "n", "ㄋ", "na", "ㄋㄚ", "nai", "ㄋㄞ",
            "nan", "ㄋㄢ", "nang", "ㄋㄤ", "nao", "ㄋㄠ", "ne", "ㄋㄜ", "nei", "ㄋㄟ", "nen", "ㄋㄣ",
            "neng", "ㄋㄥ", "ng", "ㄫ", "ni", "ㄋㄧ", "nian", "ㄋㄧㄢ", "niang", "ㄋㄧㄤ", "niao", "ㄋㄧㄠ",
            "nie", "ㄋㄧㄝ", "nin", "ㄋㄧㄣ", "ning", "ㄋㄧㄥ", "niu", "ㄋㄧㄡ", "nong", "ㄋㄨㄥ", "nou", "ㄋㄡ",
            "nu", "ㄋㄨ", "nuan", "ㄋㄨㄢ", "nun", "ㄋㄨㄣ", "nuo", "ㄋㄨㄛ", "nv", "ㄋㄩ", "nve", "ㄋㄩㄝ",
            "o", "ㄛ", "ou", "ㄡ", "pa", "ㄆㄚ", "pai", "ㄆㄞ", "pan", "ㄆㄢ", "pang", "ㄆㄤ", "pao", "ㄆㄠ",
            "pei", "ㄆㄟ", "pen", "ㄆㄣ", "peng", "ㄆㄥ", "pi", "ㄆㄧ", "pian", "ㄆㄧㄢ", "piao", "ㄆㄧㄠ",
            "pie", "ㄆㄧㄝ", "pin", "ㄆㄧㄣ", "ping", "ㄆㄧㄥ", "po", "ㄆㄛ", "pou", "ㄆㄡ", "pu", "ㄆㄨ",
            "qi", "ㄑㄧ", "qia", "ㄑㄧㄚ", "qian", "ㄑㄧㄢ", "qiang", "ㄑㄧㄤ", "qiao", "ㄑㄧㄠ", "qie", "ㄑㄧㄝ",
            "qin", "ㄑㄧㄣ", "qing", "ㄑㄧㄥ", "qiong", "ㄑㄩㄥ", "qiu", "ㄑㄧㄡ", "qu", "ㄑㄩ", "quan", "ㄑㄩㄢ",
            "que", "ㄑㄩㄝ", "qun", "ㄑㄩㄣ", "r", "ㄦ", "ran", "ㄖㄢ", "rang", "ㄖㄤ", "rao", "ㄖㄠ",
            "re", "ㄖㄜ", "ren", "ㄖㄣ", "reng", "ㄖㄥ", "ri", "ㄖ", "rong", "ㄖㄨㄥ", "rou", "ㄖㄡ",
            "ru", "ㄖㄨ", "rua", "ㄖㄨㄚ", "ruan", "ㄖㄨㄢ", "rui", "ㄖㄨㄟ", "run", "ㄖㄨㄣ", "ruo", "ㄖㄨㄛ",
            "sa", "ㄙㄚ", "sai", "ㄙㄞ", "san", "ㄙㄢ", "sang", "ㄙㄤ", "sao", "ㄙㄠ", "se", "ㄙㄜ",
            "sen", "ㄙㄣ", "seng", "ㄙㄥ", "si", "ㄙ", "song", "ㄙㄨㄥ", "sou", "ㄙㄡ", "su", "ㄙㄨ",
            "suan", "ㄙㄨㄢ", "sui", "ㄙㄨㄟ", "sun", "ㄙㄨㄣ", "suo", "ㄙㄨㄛ", "sha", "ㄕㄚ", "shai", "ㄕㄞ",
            "shan", "ㄕㄢ", "shang", "ㄕㄤ", "shao", "ㄕㄠ", "she", "ㄕㄜ", "shei", "ㄕㄟ", "shen", "ㄕㄣ",
            "sheng", "ㄕㄥ", "shi", "ㄕ", "shou", "ㄕㄡ", "shu", "ㄕㄨ", "shua", "ㄕㄨㄚ", "shuai", "ㄕㄨㄞ",
            "shuan", "ㄕㄨㄢ", "shuang", "ㄕㄨㄤ", "shui", "ㄕㄨㄟ", "shun", "ㄕㄨㄣ", "shuo", "ㄕㄨㄛ",
            "ta", "ㄊㄚ", "tai", "ㄊㄞ", "tan", "ㄊㄢ", "tang", "ㄊㄤ", "tao", "ㄊㄠ", "te", "ㄊㄜ",
            "tei", "ㄊㄟ", "teng", "ㄊㄥ", "ti", "ㄊㄧ", "tian", "ㄊㄧㄢ", "tiao", "ㄊㄧㄠ", "tie", "ㄊㄧㄝ",
            "ting", "ㄊㄧㄥ", "tong", "ㄊㄨㄥ", "tou", "ㄊㄡ", "tu", "ㄊㄨ", "tuan", "ㄊㄨㄢ", "tui", "ㄊㄨㄟ",
            "tun", "ㄊㄨㄣ", "tuo", "ㄊㄨㄛ", "wa", "ㄨㄚ", "wai", "ㄨㄞ", "wan", "ㄨㄢ", "wang", "ㄨㄤ",
            "wei", "ㄨㄟ", "wen", "ㄨㄣ", "weng", "ㄨㄥ", "wo", "ㄨㄛ", "wu", "ㄨ", "xi", "ㄒㄧ", "xia", "ㄒㄧㄚ",
            "xian", "ㄒㄧㄢ", "xiang", "ㄒㄧㄤ", "xiao", "ㄒㄧㄠ", "xie", "ㄒㄧㄝ", "xin", "ㄒㄧㄣ", "xing", "ㄒㄧㄥ",
            "xiong", "ㄒㄩㄥ", "xiu", "ㄒㄧㄡ", "xu", "ㄒㄩ", "xuan", "ㄒㄩㄢ", "xue", "ㄒㄩㄝ", "xun", "ㄒㄩㄣ",
            "ya", "ㄧㄚ", "yan", "ㄧㄢ", "yang", "ㄧㄤ", "yao", "ㄧㄠ", "ye", "ㄧㄝ", "yi", "ㄧ", "yin", "ㄧㄣ",
            "ying", "ㄧㄥ", "yo", "ㄧㄛ", "yong", "ㄩㄥ", "you", "ㄧㄡ", "yu", "ㄩ", "yuan", "ㄩㄢ",
            "yue", "ㄩㄝ", "yun", "ㄩㄣ", "za", "ㄗㄚ", "zai", "ㄗㄞ", "zan", "ㄗㄢ", "zang", "ㄗㄤ",
            "zao", "ㄗㄠ", "ze", "ㄗㄜ", "zei", "ㄗㄟ", "zen", "ㄗㄣ", "zeng", "ㄗㄥ", "zi", "ㄗ",
            "zong", "ㄗㄨㄥ", "zou", "ㄗㄡ", "zu", "ㄗㄨ", "zuan", "ㄗㄨㄢ", "zui", "ㄗㄨㄟ", "zun", "ㄗㄨㄣ",
            "zuo", "ㄗㄨㄛ", "zha", "ㄓㄚ", "zhai", "ㄓㄞ", "zhan", "ㄓㄢ", "zhang", "ㄓㄤ", "zhao", "ㄓㄠ",
            "zhe", "ㄓㄜ", "zhei", "ㄓㄟ", "zhen", "ㄓㄣ", "zheng", "ㄓㄥ", "zhi", "ㄓ", "zhong", "ㄓㄨㄥ",
            "zhou", "ㄓㄡ", "zhu", "ㄓㄨ", "zhua", "ㄓㄨㄚ", "zhuai", "ㄓㄨㄞ", "zhuan", "ㄓㄨㄢ",
            "zhuang", "ㄓㄨㄤ", "zhui", "ㄓㄨㄟ", "zhun", "ㄓㄨㄣ", "zhuo", "ㄓㄨㄛ"
    };

    /**
     * Each instance builds its own maps and trie from the static SYLLABLES list.
     */
    public PinyinSyllableTable() {
        // Passes 5 as the tone count. The loop below sizes each syllable's tone array from
        // this.maxTone, so tones 1 to maxTone are created.
        super(5);
        this.syllableMap = new HashMap<>();
        this.sortedEntries = new TreeMap<>();
        // SYLLABLES alternates pinyin and zhuyin, so half its length is the syllable count. A
        // trailing unpaired element would be dropped by the integer division.
        String[] toneless = new String[SYLLABLES.length / 2];
        for (int i = 0; i < toneless.length; i++) {
            // Even indexes hold pinyin and the next odd index holds its zhuyin: i = 1 reads ai
            // from index 2 and ㄞ from index 3.
            toneless[i] = SYLLABLES[2 * i];
            // A fresh array for each syllable, indexed by tone - 1.
            PinyinWord[] tones = new PinyinWord[this.maxTone];
            for (int tone = 1; tone <= tones.length; tone++) {
                // Every tone of a syllable gets the same toneless zhuyin string; the tone travels
                // as a number, not as a mark.
                tones[tone - 1] = new PinyinWord(toneless[i], SYLLABLES[2 * i + 1], tone);
                // Keys join the syllable and its tone digit, such as a1 to a5 and then ai1. Digits
                // sort before letters, so the TreeMap puts a5 before ai1, keeping a syllable's
                // tones together ahead of longer syllables that start with it.
                this.sortedEntries.put(toneless[i] + tone, tones[tone - 1]);
            }
            // put replaces any earlier array for the same pinyin, so each pinyin must appear only
            // once. Two pinyin may share a zhuyin, as er and r both give ㄦ, because only the
            // pinyin is a key.
            this.syllableMap.put(toneless[i], tones);
        }
        // Built last, once both maps are filled, over the toneless pinyin only.
        this.charTrie = buildCharTrie(toneless);
    }

    /**
     * Pinyin has no syllables beyond the table, so an unknown syllable gives null.
     */
    @Override
    protected PinyinWord createSyllable(String syllable, int tone) {
        return null;
    }

    @Override
    public boolean isKnownSyllable(String syllable) {
        // Matches toneless pinyin exactly as stored, in lower case with v for ü: lv and lve are
        // known, while ma1, Ma and lü are not.
        return syllableMap.containsKey(syllable);
    }

    /**
     * Pinyin syllables are looked up whole, so the table has no onsets or rimes.
     */
    @Override
    public Onset[] getOnsets() {
        // A new empty array on every call, so callers always get zero onsets.
        return new Onset[0];
    }

    @Override
    public Rime[] getRimes() {
        // Like getOnsets, returns a new empty array on every call.
        return new Rime[0];
    }
}
