/*
 * Holds a non-empty raw phonetic string for one syllable and supplies the single-syllable
 * behaviour its subclasses share. Syllable count is fixed at one, simplification returns the
 * object itself, and visitors and writers receive it as a single syllable. Subclasses supply the
 * tone through hasTone and getTone, which isValid combines.
 */
package com.lannora.dictroid.word.zh.phonetic;

import com.lannora.dictroid.util.Language;
import com.lannora.dictroid.util.StringHelper;

/**
 * Base implementation for single phonetic syllables with a non-empty raw phonetic.
 */
public abstract class BasePhonetic extends AbstractPhonetic implements PhoneticSyllable {

    protected final String rawPhonetic;

    public BasePhonetic(String rawPhonetic, Language language) {
        super(language);
        if (StringHelper.isEmpty(rawPhonetic)) {
            throw new IllegalArgumentException("rawPhonetic empty");
        }
        this.rawPhonetic = rawPhonetic;
    }

    @Override
    public boolean matchesSyllable(SimplePhonetic query) {
        // A query of more or fewer than one syllable can never equal this single syllable, so it
        // fails before the first syllable is extracted.
        if (query.getSyllableCount() != 1) {
            return false;
        }
        PhoneticSyllable s = PhoneticUtils.firstSyllable(query);
        if (s == null) {
            return false;
        }
        return s.equals(this);
    }

    @Override
    public final String getRawPhonetic() {
        return rawPhonetic;
    }

    @Override
    public void writeTo(PhoneticVisitor sb) {
        sb.appendSyllable(this, null);
    }

    @Override
    public boolean visitSyllables(SyllableVisitor visitor) {
        return visitor.visit(this);
    }

    @Override
    public boolean isValid() {
        // A tone of 0 means no tone, so a syllable is valid only with a positive tone.
        return hasTone() && getTone() > 0;
    }

    @Override
    public SimplePhonetic simplify() {
        return this.getSimplified();
    }

    public final PhoneticSyllable getSimplified() {
        return this;
    }

    @Override
    public final int getSyllableCount() {
        return 1;
    }
}
