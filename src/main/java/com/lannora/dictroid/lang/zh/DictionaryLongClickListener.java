package com.lannora.dictroid.lang.zh;

import android.view.View;

import com.lannora.dictroid.lang.zh.entry.EntryHeader;

/**
 * Hands both headers and the pressed view to EntryLongClickHandler. Its result tells Android
 * whether the long click was consumed.
 */
final class DictionaryLongClickListener implements View.OnLongClickListener {
	private final EntryHeader first;
	private final EntryHeader second;

	DictionaryLongClickListener(EntryHeader first, EntryHeader second) {
		this.first = first;
		this.second = second;
	}

	@Override
	public boolean onLongClick(View view) {
		return EntryLongClickHandler.handle(first, second, view);
	}
}
