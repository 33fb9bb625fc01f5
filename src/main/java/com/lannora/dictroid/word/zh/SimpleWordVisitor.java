/*
 * Callback for runs; returning false stops ChainedWord.matchesPattern early.
 */
package com.lannora.dictroid.word.zh;

public interface SimpleWordVisitor {

    public boolean visit(SimpleWord word);
}
