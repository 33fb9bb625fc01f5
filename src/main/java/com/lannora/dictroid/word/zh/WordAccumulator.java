/*
 * Gathers a stream of ZhWords into one ZhMatchable. accept combines each new word into the held
 * word through WordCombiner.combine, and reports true only when the held word changes. An optional
 * WordFilter narrows each incoming word first; of leaves the filter null. Flags, rendering,
 * hashing, equality and display text all come from the current held word.
 */
package com.lannora.dictroid.word.zh;

import com.lannora.dictroid.util.Language;
import com.lannora.dictroid.word.Accumulator;
import com.lannora.dictroid.word.WordFilter;

public class WordAccumulator implements Accumulator<ZhWord, HanziWord>, WordHolder {

    private ZhMatchable word;

    private final ZhMatchable base;

    private final WordFilter filter;

    private WordAccumulator(WordFilter filter, ZhMatchable base,
            ZhMatchable word) {
        this.word = word;
        this.base = base;
        this.filter = filter;
    }
    
    /**
     * No filter. base is fixed at the first word and only supplies getLanguageKey.
     */
    public static WordAccumulator of(ZhMatchable word) {
        return new WordAccumulator(null, word, word);
    }

    @Override
    public Language getLanguageKey() {
        return base.getLanguageKey();
    }

    /**
     * Null or empty input is rejected, and so is input that the filter empties. An empty held word
     * is simply replaced. Otherwise a combined result that is null, or the very same object as the
     * held word, counts as no change and returns false.
     */
    public boolean accept(ZhWord nextZhWord) {
        if (ZhWordUtils.isNullOrEmpty(nextZhWord))
            return false;
        ZhMatchable nextWord = ZhWordUtils.asWord(nextZhWord);
        if (filter != null) {
            nextWord = ZhWordUtils.filter(nextWord, filter);
            if (ZhWordUtils.isNullOrEmpty(nextWord))
                return false;
        }
        if (ZhWordUtils.isNullOrEmpty(word)) {
            word = nextWord;
            return true;
        } else {
            ZhMatchable combined = WordCombiner.combine(word, nextWord);
            if (combined != word && combined != null) {
                word = combined;
                return true;
            } else
                return false;
        }
    }

    @Override
    public int getFlags() {
        return word.getFlags();
    }

    @Override
    public ZhMatchable getWord() {
        return word;
    }

    @Override
    public void render(WordRenderer renderer) {
        word.render(renderer);
    }

    @Override
    public int hashCode() {
        return word.hashCode();
    }

    /**
     * Another accumulator is compared by its held word; any other object is compared with the held
     * word directly.
     */
    @Override
    public boolean equals(Object that) {
        if (that == this)
            return true;
        ZhMatchable mine;
        Object other;
        if (that instanceof WordAccumulator) {
            mine = this.word;
            other = ((WordAccumulator) that).word;
        } else {
            mine = this.word;
            other = that;
        }
        return mine.equals(other);
    }

    @Override
    public String toString() {
        return ZhWordUtils.toDisplayText(word);
    }

}
