/*
 * Lists the three Mandarin phonetic display forms: marked pinyin, numbered pinyin and marked
 * zhuyin. Each constant carries a label resource, an index, two sample strings and whether it has
 * its own typeface. VALUES exposes the constants typed as the generic interface, as
 * MandarinLanguage's constructor expects. getLanguage links every constant back to the
 * MandarinLanguage singleton.
 */
package com.lannora.dictroid.lang.pinyin;

import android.content.Context;
import android.graphics.Typeface;

import com.lannora.dictroid.lang.zh.ChineseEntry;
import com.lannora.dictroid.lang.zh.ChineseLanguage;
import com.lannora.dictroid.word.zh.phonetic.PhoneticUtils;
import com.lannora.lib.common.R;
import com.hanpingchinese.common.font.FontLoader;

public enum PhoneticType implements com.lannora.dictroid.word.zh.phonetic.PhoneticType {
        /**
         * Constructor arguments in order: label resource, index, marked sample, numbered sample,
         * whether a typeface is loaded.
         */
        PINYIN_MARKED(R.string.pinyin, 0, "zhuān", "zhuāng",true),
        PINYIN_NUMBERED(R.string.pinyin, 1, "zhuan3", "zhuang3",false),
        ZHUYIN_MARKED(R.string.zhuyin, 1, "ㄓㄨㄛ", "ㄓㄨㄛˇ",true);

        private final String markedSample, numberedSample;
        private final int nameRes, index;
        private final boolean hasTypeface;
        
        PhoneticType(int nameRes, int index, String markedSample,
                String sample, boolean hasTypeface) {
            this.nameRes = nameRes;
            this.index = index;
            this.markedSample = markedSample;
            this.numberedSample = sample;
            this.hasTypeface = hasTypeface;
        }

        /**
         * Typed as the generic interface so it can be handed to ChineseLanguage, which works with
         * any Chinese variety.
         */
        public static final com.lannora.dictroid.word.zh.phonetic.PhoneticType[] VALUES = {
            PINYIN_MARKED, PINYIN_NUMBERED, ZHUYIN_MARKED
        };

        @Override
        public ChineseLanguage getLanguage() {
            return MandarinLanguage.getInstance();
        }

        @Override
        public CharSequence getDisplayText(ChineseEntry entry, Context ctx) {
            // The preview always renders the fixed reading "zhong1 wen2" in this type, whatever
            // the entry.
            return PhoneticUtils.formatDisplay("zhong1 wen2",
                    this, entry, ctx);
        }

        @Override
        public String getLabel(Context context) {
            return context.getString(nameRes);
        }

        @Override
        public boolean isUnknown() {
            // Only ZHUYIN_MARKED reports true.
            return this == ZHUYIN_MARKED;
        }

        @Override
        public String getAbbreviation() {
            // The abbreviation is the numbered sample string passed to the constructor.
            return numberedSample;
        }

        @Override
        public String getCode() {
            // The code is the marked sample string passed to the constructor.
            return markedSample;
        }


    @Override
    public Typeface getTypeface(Context ctx) {
        // PINYIN_NUMBERED has no typeface, and only zhuyin asks FontLoader for its own.
        if(!hasTypeface)
            return null;
        return FontLoader.load(this == ZHUYIN_MARKED,ctx);
    }

}
