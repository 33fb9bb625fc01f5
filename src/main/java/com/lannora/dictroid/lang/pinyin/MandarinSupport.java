/*
 * Mandarin-specific name for WordFormatter; it declares nothing of its own.
 */
package com.lannora.dictroid.lang.pinyin;

import com.lannora.dictroid.lang.zh.WordFormatter;

public interface MandarinSupport extends WordFormatter {
}
