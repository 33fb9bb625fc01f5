/*
 * Forwards a long click to the handler captured at construction, along with the activity, word
 * sense, container and click listener it was built with, so the view need not carry that state.
 */
package com.lannora.dictroid.lang;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.lannora.dictroid.word.WordSense;

final class ItemLongClickListener implements View.OnLongClickListener {
	private final LangSupport.EntryViewHandler handler;
	private final Activity activity;
	private final WordSense word;
	private final ViewGroup container;
	private final View.OnClickListener clickListener;

	ItemLongClickListener(LangSupport.EntryViewHandler handler, Activity activity,
			WordSense word, ViewGroup container,
			View.OnClickListener clickListener) {
		this.handler = handler;
		this.activity = activity;
		this.word = word;
		this.container = container;
		this.clickListener = clickListener;
	}

	@Override
	public boolean onLongClick(View v) {
		// The handler's boolean is returned straight to Android, where true means the long click
		// was consumed.
		return handler.handleLongClick(activity, word, container, clickListener, v);
	}
}
