/*
 * Writes error reports to the Android log at error level under the tag "ErrorReporter", with the
 * Throwable's stack trace when one is passed.
 */
package com.hanpingchinese.common.report;

import android.util.Log;

/**
 * Error reporting: the app keeps reports in its local log and sends nothing.
 */
public final class ErrorReporter {
    private static final String TAG = "ErrorReporter";

    public enum Category {
        PERMISSION
    }

    private ErrorReporter() {
    }

    /**
     * The message is the category name, a space and the key; t follows as the stack trace.
     */
    public static void report(Category category, String key, Throwable t) {
        Log.e(TAG, category + " " + key, t);
    }

    public static void report(String key, CharSequence detail) {
        Log.e(TAG, key + ": " + detail);
    }

    public static void reportException(String key, Throwable t, String detail) {
        Log.e(TAG, key + ": " + detail, t);
    }
}
