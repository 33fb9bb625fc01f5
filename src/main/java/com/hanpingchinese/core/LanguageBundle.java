package com.hanpingchinese.core;

/**
 * The packs installed for a language.
 */
public interface LanguageBundle {
}
