package com.lannora.dictroid.util;

import android.content.Context;

import com.lannora.dictroid.lang.LanguageDefinition;

/**
 * Narrows getLanguage to the definition type L and adds the Context the holder works in.
 */
public interface ContextLanguageHolder<L extends LanguageDefinition> extends LanguageHolder {

    /**
     * @return the language
     */
    @Override
    public L getLanguage();

    /**
     * @return the underlying {@link Context}
     */
    public Context getContext();
}
