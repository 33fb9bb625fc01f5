/*
 * Names each zhuyin letter with its character and exposes the tone marks. TONE_MARKS is the very
 * array PinyinSyllableTable holds, so both classes share one set of marks.
 */
package com.lannora.dictroid.lang.phonetic;

import com.lannora.dictroid.lang.pinyin.PinyinSyllableTable;

/**
 * The zhuyin (bopomofo) letters and tone marks.
 */
public final class ZhuyinSymbols {

    /**
     * The tone marks, tone 1 first (tone 1 has none).
     */
    public static final String[] TONE_MARKS = PinyinSyllableTable.ZHUYIN_TONE_MARKS;

    public enum Letter {
        B('ㄅ'), P('ㄆ'), M('ㄇ'), F('ㄈ'), D('ㄉ'), T('ㄊ'), N('ㄋ'), L('ㄌ'), G('ㄍ'), K('ㄎ'), H('ㄏ'),
        J('ㄐ'), Q('ㄑ'), X('ㄒ'), ZH('ㄓ'), CH('ㄔ'), SH('ㄕ'), R('ㄖ'), Z('ㄗ'), C('ㄘ'), S('ㄙ'),
        A('ㄚ'), O('ㄛ'), E('ㄜ'), EH('ㄝ'), AI('ㄞ'), EI('ㄟ'), AO('ㄠ'), OU('ㄡ'), AN('ㄢ'), EN('ㄣ'),
        ANG('ㄤ'), ENG('ㄥ'), ER('ㄦ'), I('ㄧ'), U('ㄨ'), V('ㄩ');

        /**
         * The letter's zhuyin character, fixed for each constant.
         */
        public final char symbol;

        Letter(char symbol) {
            this.symbol = symbol;
        }
    }

    private ZhuyinSymbols() {
    }
}
