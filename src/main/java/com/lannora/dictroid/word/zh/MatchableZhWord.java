/*
 * Declares words that can be checked against a pattern through a SimpleWordVisitor.
 */
package com.lannora.dictroid.word.zh;

public interface MatchableZhWord extends ZhMatchable {

    boolean matchesPattern(SimpleWordVisitor visitor);

}
