/*
 * Turns a view click into a call to LangSupport.EntryViewHandler.handleClick, passing the activity
 * captured at construction.
 */
package com.lannora.dictroid.lang;

import android.app.Activity;
import android.view.View;

final class ActivityClickListener implements View.OnClickListener {
	private final Activity activity;

	ActivityClickListener(Activity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		LangSupport.EntryViewHandler.handleClick(activity, v);
	}
}
