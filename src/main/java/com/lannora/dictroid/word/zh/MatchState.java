package com.lannora.dictroid.word.zh;

import com.lannora.dictroid.util.Log;
import com.lannora.dictroid.util.StringHelper;

/**
 * The state of a lookup of a single word against a string containing it.
 *
 * @param <W> ZhMatchable representing the word that was matched.
 */
public class MatchState<W extends ZhMatchable> {

    private static final String TAG = "MatchState";

    /**
     * The word that was matched.
     */
    public W word;

    /**
     * The number of matches recorded.
     */
    public int matched = 0;

    /**
     * The number of matches that were traditional.
     */
    public int matchedTrad = 0;

    /**
     * The number of matches that were simplified.
     */
    public int matchedSimp = 0;

    /**
     * The offset in the original string that was next to be matched
     */
    public int position = 0;

    /**
     * The original string that was matched against
     */
    public final String text;

    /**
     * Create a new match state with no text matched
     */
    public MatchState(String text) {
        this.text = text;
    }

    /**
     * Create a new match state with the given properties.
     *
     * @param isTraditional       true if the characters matched were traditional
     * @param isSimplified        true if the characters matched were simplified
     * @param matchedCharacters   the number of characters matched
     * @param originalTextMatched the full string that was compared to the word
     */
    public MatchState(boolean isTraditional, boolean isSimplified,
                      int matchedCharacters, String originalTextMatched) {
        this(originalTextMatched);
        recordMatch(isTraditional, isSimplified, matchedCharacters);
    }

    /**
     * Update this state to include the given state.
     *
     * @param other
     */
    public void absorb(MatchState other) {
        // other.position counts from other's own text start. When other was matched on
        // getRemaining(), adding it moves past that match. At position 2 of "ABCDE", a 2-char
        // match in "CDE" gives position 4.
        matched += other.matched;
        matchedTrad += other.matchedTrad;
        matchedSimp += other.matchedSimp;
        position += other.position;
    }

    /**
     * @param isTraditional
     * @param isSimplified
     * @param matchedCharacters
     */
    public void recordMatch(boolean isTraditional, boolean isSimplified,
                            int matchedCharacters) {
        // A match that is neither traditional nor simplified is logged and not counted, but
        // position still advances.
        if (!isTraditional && !isSimplified) {
            Log.d(TAG, "matched neither trad nor simp: " + getMatchedText());
        } else {
            matched++;
            if (isTraditional)
                matchedTrad++;
            if (isSimplified)
                matchedSimp++;
        }
        // position counts chars, while getMatchedLength counts code points. The two differ for
        // supplementary characters.
        position += matchedCharacters;
    }

    public boolean hasMatch() {
        return matched > 0;
    }

    public boolean hasRemaining() {
        return position < text.length();
    }

    /**
     * @return the remaining text to be matched
     */
    public String getRemaining() {
        // Returns null, not an empty string, once all text is consumed.
        return position >= text.length() ? null : text.substring(position);
    }

    /**
     * @return number of characters matched
     */
    public int getMatchedLength() {
        String matchedText = getMatchedText();
        return StringHelper.codePointCount(matchedText);
    }

    /**
     * @return the text that was matched
     */
    public String getMatchedText() {
        // A position at or past the end gives the whole text instead of throwing.
        return position >= text.length() ? text : text.substring(0, position);
    }

    public boolean isFullyTrad() {
        // False when nothing matched, even though the counts are equal.
        return matched > 0 && matched == matchedTrad;
    }

    public boolean isFullySimp() {
        return matched > 0 && matched == matchedSimp;
    }
}
