/*
 * A ZhWord wrapping a ZhMatchable; WordBuilder.append unwraps it through getWord.
 */
package com.lannora.dictroid.word.zh;

public interface WordHolder extends ZhWord {

    public ZhMatchable getWord();
}
