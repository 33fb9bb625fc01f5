/*
 * Delivers a result or an error to subclass callbacks on a Handler's thread: postResult and
 * postError each post a Runnable there that calls onResult or onError, and a null or omitted
 * Handler falls back to AndroidUtils.getMainHandler().
 */
package com.lannora.dictroid.util;

import android.os.Handler;

public abstract class ResultErrorCallback<RESULT, ERROR> {
	private final Handler handler;

	protected abstract void onResult(RESULT... results);

	protected abstract void onError(ERROR error);

	public ResultErrorCallback() {
		this(null);
	}

	public ResultErrorCallback(Handler handler) {
		if (handler == null) {
			this.handler = AndroidUtils.getMainHandler();
		} else {
			this.handler = handler;
		}
	}

	public void postResult(final RESULT... results) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				ResultErrorCallback.this.onResult(results);
			}
		});
	}

	public void postError(final ERROR error) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				ResultErrorCallback.this.onError(error);
			}
		});
	}
}
