package com.lannora.dictroid.word.zh;

import com.lannora.dictroid.util.Language;

public abstract class AbstractWordRenderer implements WordRenderer {

    protected final Language settings;

    protected AbstractWordRenderer(Language settings) {
        this.settings = settings;
    }

    @Override
    public WordRenderer addWord(ZhWord word) {
        return dispatchWord(word);
    }

    /**
     * Passes the word to the add method matching its type
     *
     * @param w1 word to add
     */
    public AbstractWordRenderer dispatchWord(ZhWord w1) {
        if (w1 == null) return this;
        if (w1 instanceof ZhSyllableEntry) {
            ZhSyllableEntry z1 = (ZhSyllableEntry) w1;
            addWordEntry(z1.getSyllable(), z1.getLexeme());
        } else if (w1 instanceof HanziWord) {
            ((HanziWord) w1).forEachHanzi(new HanziVisitor() {
                @Override
                public boolean visit(int index, ZhSyllableEntry entry) {
                    addWordEntry(entry.getSyllable(), entry.getLexeme());
                    return true;
                }
            });
        } else if (w1 instanceof CompoundWord) {
            ((CompoundWord) w1).render(this);
        } else if (w1 instanceof WordHolder) {
            dispatchWord(((WordHolder) w1).getWord());
        } else {
            throw new IllegalStateException("word type unknown: " + w1.getClass());
        }
        return this;
    }
}
