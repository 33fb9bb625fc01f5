package com.lannora.dictroid.util;

import com.lannora.dictroid.lang.LanguageDefinition;

/**
 * Gives access to the current language both by its code and as a LanguageDefinition.
 */
public interface LanguageHolder {

    /**
     * @param languageCode
     */
    public void setLanguageCode(String languageCode);

    /**
     * @return the language code
     */
    public String getLanguageCode();
    
    /**
     * @return the <code>LanguageDefinition</code>
     */
    public LanguageDefinition getLanguage();
}
