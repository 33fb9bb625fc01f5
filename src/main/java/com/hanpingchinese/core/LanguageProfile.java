package com.hanpingchinese.core;

/**
 * What the user has set up for a language.
 */
public interface LanguageProfile {
}
