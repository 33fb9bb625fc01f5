/*
 * Stateless click listener that forwards each click to EntryViewHandler.handleViewClick, shared
 * through its single static instance.
 */
package com.lannora.dictroid.lang;

import android.view.View;

final class ViewClickListener implements View.OnClickListener {

	static final View.OnClickListener instance = new ViewClickListener();

	private ViewClickListener() {
	}

	@Override
	public void onClick(View v) {
		LangSupport.EntryViewHandler.handleViewClick(v);
	}
}
