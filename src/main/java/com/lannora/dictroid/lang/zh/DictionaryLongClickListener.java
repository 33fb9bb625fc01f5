/*
 * Routes a long click to EntryLongClickHandler.handle with the two headers fixed at construction;
 * Android treats a true result as the click being consumed.
 */
package com.lannora.dictroid.lang.zh;

import android.view.View;

import com.lannora.dictroid.lang.zh.entry.EntryHeader;

final class DictionaryLongClickListener implements View.OnLongClickListener {
	private final EntryHeader header;
	private final EntryHeader entry;

	DictionaryLongClickListener(EntryHeader header, EntryHeader entry) {
		this.header = header;
		this.entry = entry;
	}

	@Override
	public boolean onLongClick(View view) {
		return EntryLongClickHandler.handle(header, entry, view);
	}
}
