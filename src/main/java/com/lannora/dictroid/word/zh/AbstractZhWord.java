package com.lannora.dictroid.word.zh;

import com.lannora.dictroid.util.Language;

import java.util.Iterator;

/**
 * Base class for compound Chinese words.
 * 
 */
abstract class AbstractZhWord implements CompoundWord {

    /**
     * Returned unchanged by getLanguageKey.
     */
    protected Language language;

    protected AbstractZhWord(Language language) {
        this.language = language;
    }

    @Override
    public Language getLanguageKey() {
        return language;
    }

    /**
     * Equal only to a compound word with the same getFlags(), lengths and isSimple(), and with
     * equal words in forEach order.
     */
    @Override
    public boolean equals(Object that) {
        if (that == this)
            return true;
        if (!(that instanceof ZhWord))
            return false;
        final ZhWord other = (ZhWord) that;
        // ensure this is a compound word
        if (ZhWordUtils.isSimpleWord(other))
            return false;
        // flag must be equal
        if (this.getFlags() != other.getFlags())
            return false;
        // minimum and maximum lengths must be equal
        CompoundWord compound = ZhWordUtils.asCompoundWord(other);
        if (this.getMinLength() != compound.getMinLength())
            return false;
        if (this.getMaxLength() != compound.getMaxLength())
            return false;
        // simple status must be equal
        if (this.isSimple() != compound.isSimple())
            return false;
        final Iterator<HanziWord> iter = ZhWordUtils.simpleWords(compound)
                .iterator();
        // Walks both word sequences in step. The first unequal pair, or the end of the other's
        // words, stops forEach and yields false; words left over in the other also yield false.
        return forEach(new HanziWordPredicate() {
            public boolean test(HanziWord next) {
                return iter.hasNext() && next.equals(iter.next());
            }
        }) && !iter.hasNext();
    }

    @Override
    public final String toString() {
        return ZhWordUtils.toDisplayText(this);
    }

    /**
     * A constant keeps hashCode consistent with equals, whichever fields equals compares. All
     * instances share one bucket in hash tables.
     */
    @Override
    public final int hashCode() {
        return -1;
    }

}
