package com.lannora.dictroid.word.zh;

/**
 * Callback for forEachHanzi; returning false stops the walk early.
 */
public interface HanziVisitor {
	/**
	 * @param position the index of the entry
	 * @param chinese the entry
	 * @return true to continue visiting
	 */
	boolean visit(int position, ZhSyllableEntry chinese);
}
