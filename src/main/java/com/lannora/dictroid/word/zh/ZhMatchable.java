package com.lannora.dictroid.word.zh;

public interface ZhMatchable extends ZhWord {

    /**
     * Match by prefix.
     * 
     * @param remaining
     *            remaining text to match
     * @param allowTraditional
     * @return a matched state whose word matches the beginning of the given
     *         text, or null if no match could be found
     */
    public abstract MatchState lookup(String remaining, boolean allowTraditional);

    /**
     * @return true if this word is simple
     */
    public abstract boolean isSimple();

    /**
     * In the implementations shown, words outside the length bounds return false before any scan,
     * and an EmptyWord contains nothing.
     */
    abstract public boolean contains(HanziWord word);

    /**
     * @param word
     * @param exactMatch
     * @return a {@code ZhMatchable} of matches, null if no match.
     */
    public abstract ZhMatchable filter(HanziWord word, boolean exactMatch);

}
