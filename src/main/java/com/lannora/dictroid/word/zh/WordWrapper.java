/*
 * Delegates a Chinese word's behaviour to a wrapped word that subclasses assign. Equality unwraps
 * another wrapper, so two wrappers around equal words compare equal. Hashing is taken from the
 * wrapped word so that it stays consistent with that equality.
 */
package com.lannora.dictroid.word.zh;

import com.lannora.dictroid.util.Language;

/**
 * Passes rendering, language, flags, hash and text to the wrapped word, which must be
 * set before use.
 */
public abstract class WordWrapper<W extends ZhWord> implements ZhWord {

    protected W wrapped;

    @Override
    public Language getLanguageKey() {
        return wrapped.getLanguageKey();
    }

    public W getWrapped() {
        return wrapped;
    }

    @Override
    public void render(WordRenderer renderer) {
        wrapped.render(renderer);
    }

    @Override
    public int getFlags() {
        return wrapped.getFlags();
    }

    @Override
    public int hashCode() {
        // The hash equals the wrapped word's hash, so a wrapper and its bare word land in the same
        // hash bucket.
        return wrapped.hashCode();
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) return true;
        final ZhWord wrapped1;
        final Object wrapped2;
        // Another wrapper is compared through its own wrapped word, and any other object is
        // compared directly against this wrapped word.
        if (obj instanceof WordWrapper) {
            wrapped1 = wrapped;
            wrapped2 = ((WordWrapper) obj).wrapped;
        } else {
            wrapped1 = wrapped;
            wrapped2 = obj;
        }
        return wrapped1.equals(wrapped2);
    }

    @Override
    public String toString() {
        return ZhWordUtils.toDisplayText(wrapped);
    }
}
