/*
 * A word that renders itself by feeding its parts to a WordRenderer.
 */
package com.lannora.dictroid.word.zh;

import com.lannora.dictroid.word.Word;

public interface ZhWord extends Word, Sized {
    public void render(WordRenderer renderer);

    @Override
    public int hashCode();
}
