/*
 * Routes each word to the renderer add method that fits its concrete type, and holds the language
 * settings that subclasses read. Holder words are unwrapped and compound words render themselves
 * back into this renderer.
 */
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
     * @param word word to add
     */
    public AbstractWordRenderer dispatchWord(ZhWord word) {
        // Null words are ignored, and the renderer is returned so that chained calls go on.
        if (word == null) return this;
        if (word instanceof ZhSyllableEntry) {
            ZhSyllableEntry syllableEntry = (ZhSyllableEntry) word;
            addWordEntry(syllableEntry.getSyllable(), syllableEntry.getLexeme());
        } else if (word instanceof HanziWord) {
            ((HanziWord) word).forEachHanzi(new HanziVisitor() {
                @Override
                public boolean visit(int index, ZhSyllableEntry entry) {
                    // Each hanzi of the word becomes its own syllable entry, in visiting order,
                    // and the visit never stops early.
                    addWordEntry(entry.getSyllable(), entry.getLexeme());
                    return true;
                }
            });
        } else if (word instanceof CompoundWord) {
            ((CompoundWord) word).render(this);
        } else if (word instanceof WordHolder) {
            // Holders are unwrapped recursively, so nested holders reach their innermost word.
            dispatchWord(((WordHolder) word).getWord());
        } else {
            // Any other word type fails loudly instead of rendering nothing.
            throw new IllegalStateException("word type unknown: " + word.getClass());
        }
        return this;
    }
}
