/*
 * Presents a list paired with a database cursor as an EntryInfo, building its sense annotation
 * from both when asked.
 */
package com.lannora.dictroid.lang;

import android.database.Cursor;

import com.lannora.dictroid.merge.Annotation;
import com.lannora.dictroid.merge.EntryInfo;

import java.util.List;

final class CursorResultProvider implements EntryInfo {

	private final List items;
	private final Cursor cursor;

	CursorResultProvider(List items, Cursor cursor) {
		this.items = items;
		this.cursor = cursor;
	}

	@Override
	public Annotation getSense() {
		// Nothing is cached here, so each call delegates again to toAnnotation with the stored
		// list and cursor.
		return LangSupport.CursorEntries.toAnnotation(items, cursor);
	}
}
