/*
 * Represents one Mandarin syllable stored as toneless text, a tone number and its zhuyin spelling.
 * format turns it into the numbered, tone-marked pinyin or zhuyin string, and builds and caches
 * the marked forms on first use. isErhua and formatFor let MandarinLanguage and the tone sandhi
 * audio lookup recognise erhua and compare toneless forms.
 */
package com.lannora.dictroid.lang.pinyin;

import com.lannora.dictroid.util.Language;
import com.lannora.dictroid.word.zh.phonetic.NumberedPhonetic;

public class PinyinWord extends NumberedPhonetic {


    private String cachedMarked;

    private String cachedZhuyin;

    private final String zhuyin;

    PinyinWord(String syllable, String zhuyin, int tone) {
        super(syllable,tone,Language.CMN);
        this.zhuyin = zhuyin;
    }

    /**
     *
     * @return the syllable with a pinyin tone mark
     */
    public String getMarkedPinyin() {
        // Builds the marked form once on first use, e.g. syllable "hao" with tone 3 gives the
        // marked hao.
        if(cachedMarked == null)
            cachedMarked = MandarinLanguage.addToneMark(syllable,tone);
        return cachedMarked;       
    }
    
    public String getMarkedZhuyin() {
        if(cachedZhuyin == null)
            cachedZhuyin = zhuyin + PinyinSyllableTable.ZHUYIN_TONE_MARKS[tone-1];
        return cachedZhuyin;        
    }


    @Override
    public String format(com.lannora.dictroid.word.zh.phonetic.PhoneticType type) {
        if(type == com.lannora.dictroid.word.zh.phonetic.PhoneticType.NONE)
            return "";
        // A null type, or one from another language's enum, falls back to the numbered raw
        // phonetic.
        if(type == null || !(type instanceof PhoneticType))
            return rawPhonetic;
        switch((PhoneticType)type) {
            case PINYIN_NUMBERED:
                return rawPhonetic;
            case PINYIN_MARKED:
                return getMarkedPinyin();
            case ZHUYIN_MARKED:
                return getMarkedZhuyin();
        }
        throw new IllegalArgumentException("Unexpected phoneticType: " + type);
    }



    public boolean isErhua() {
        // Erhua is exactly the neutral-tone syllable "r5".
        return tone == 5 && "r5".equals(rawPhonetic);
    }

    @Override
    public String formatFor(com.lannora.dictroid.word.zh.phonetic.PhoneticType type) {
        // Only zhuyin gets the zhuyin text; every other type gets the toneless syllable, which
        // callers compare or append a tone digit to.
        return type == PhoneticType.ZHUYIN_MARKED ? this.zhuyin : this.syllable;
    }

}
