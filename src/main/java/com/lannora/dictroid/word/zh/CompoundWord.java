package com.lannora.dictroid.word.zh;

public interface CompoundWord extends ZhMatchable {

    /**
     * Visit chinese words within this word.
     * 
     * @param visitor
     *            visitor; not null
     * @return true if all words were visited
     */
    public boolean forEach(HanziWordPredicate visitor);

    public boolean acceptsFlags(boolean checkSimplified, boolean checkTraditional, boolean checkPhonetic);

    /**
     * The implementations return null when the two cannot merge, and may return this when merging
     * adds nothing.
     */
    public CompoundWord merge(CompoundWord other);

    /**
     * @return true if this word can be a variable length according to context
     *         (opposed to always being the same length)
     */
    public boolean isVariableLength();

    /**
     * Add the given word to this word. The word can be added either before or
     * after the existing words, according to the {@code append} parameter.
     * 
     * @param word
     *            word to add
     * @param append
     * @return A word representing the combination of the two, or null if
     *         the words are incompatible
     */
    public ZhMatchable add(HanziWord word, boolean append);

    /**
     * The minimum and maximum lengths, in syllables, of the words this word holds.
     */
    public int getMinLength();

    public int getMaxLength();
}
