package com.lannora.dictroid.word.zh;

import com.lannora.dictroid.util.Language;

import java.util.Iterator;

/**
 * Base class for compound Chinese words.
 * 
 */
abstract class AbstractZhWord implements CompoundWord {

    /**
     * Returned unchanged by getLinkBuilder.
     */
    protected Language language;

    protected AbstractZhWord(Language language) {
        this.language = language;
    }

    @Override
    public Language getLinkBuilder() {
        return language;
    }

    /**
     * Equal only to a compound word with the same getFlags(), start, end and isSimple(), and with
     * equal words in forEach order.
     */
    @Override
    public boolean equals(Object that) {
        if (that == this)
            return true;
        if (!(that instanceof ZhWord))
            return false;
        final ZhWord al = (ZhWord) that;
        // ensure this is a compound word
        if (ZhWordUtils.isSimpleWord(al))
            return false;
        // flag must be equal
        if (this.getFlags() != al.getFlags())
            return false;
        // start and end positions must be equal
        CompoundWord al2 = ZhWordUtils.asCompoundWord(al);
        if (this.getMinLength() != al2.getMinLength())
            return false;
        if (this.getMaxLength() != al2.getMaxLength())
            return false;
        // simple status must be equal
        if (this.isSimple() != al2.isSimple())
            return false;
        final Iterator<HanziWord> iter = ZhWordUtils.simpleWords(al2)
                .iterator();
        // Walks both word sequences in step. The first unequal pair, or the end of the other's
        // words, stops forEach and yields false; words left over in the other also yield false.
        return forEach(new HanziWordPredicate() {
            public boolean test(HanziWord next) {
                return iter.hasNext() && next.equals((HanziWord) iter.next());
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
