package com.hanpingchinese.common.font;

/**
 * Tells which text a typeface can draw.
 */
public interface FontSupport {

    /**
     * @return true if every character of the text has a glyph; null text counts as drawable
     */
    boolean supports(String text);
}
