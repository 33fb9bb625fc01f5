/*
 * Writes app events to the Android log under the tag "Analytics", either at once through the
 * static log methods or by building an Event. newEvent or event starts an Event's text, value,
 * param and put append to it, and send writes it. Issues go out as warnings, errors as errors, and
 * everything else as info. Nothing outlives a call except an Event the caller still holds.
 */
package com.hanpingchinese.common.analytics;

import android.util.Log;

import java.util.Arrays;

/**
 * Usage and error events: the app keeps them in its local log and sends nothing.
 */
public final class Analytics {
    private static final String TAG = "Analytics";

    public enum Category {
        AUDIO, SYSTEM, QUERY, FONT
    }

    private Analytics() {
    }

    /**
     * An event being built; {@link #send()} logs it.
     */
    public static class Event {
        /**
         * Accumulates the line that send logs; send does not clear it, so sending twice logs the
         * same text again.
         */
        private final StringBuilder text;

        Event(String text) {
            this.text = new StringBuilder(text);
        }

        public Event value(long value) {
            text.append(" value=").append(value);
            return this;
        }

        public Event param(String key, Object value) {
            return put(key, value);
        }

        public Event put(String key, Object value) {
            text.append(' ').append(key).append('=').append(value);
            return this;
        }

        public void send() {
            Log.i(TAG, text.toString());
        }
    }

    /**
     * Example: newEvent(Category.QUERY, "search").value(3).put("lang", "cmn").send() logs "QUERY
     * search value=3 lang=cmn".
     */
    public static Event newEvent(Category category, String name) {
        return new Event(category + " " + name);
    }

    public static Event event(String name) {
        return new Event(name);
    }

    public static void logEvent(Category category, String name, String detail) {
        Log.i(TAG, category + " " + name + ": " + detail);
    }

    public static void logEvent(String name, String detail) {
        Log.i(TAG, name + ": " + detail);
    }

    public static void trackEvent(Category category, String name, String detail) {
        logEvent(category, name, detail);
    }

    public static void track(Category category, String name, int value) {
        Log.i(TAG, category + " " + name + ": " + value);
    }

    public static void logIssue(String name, String detail) {
        Log.w(TAG, name + ": " + detail);
    }

    public static void logDuration(String name, int durationMs) {
        Log.i(TAG, name + ": " + durationMs + "ms");
    }

    public static void logDelay(String name, long delayMs) {
        Log.i(TAG, name + ": " + delayMs + "ms");
    }

    public static void logError(Category category, String name, Object... details) {
        // The last Throwable among the details wins and is logged with its stack trace. All
        // details, that Throwable included, also appear in the message through Arrays.toString,
        // e.g. "AUDIO play: [clip, " followed by the exception's toString and "]".
        Throwable error = null;
        for (Object detail : details) {
            if (detail instanceof Throwable) {
                error = (Throwable) detail;
            }
        }
        Log.e(TAG, category + " " + name + ": " + Arrays.toString(details), error);
    }

    public static void onPrefChanged(String key, String value) {
        Log.i(TAG, "pref " + key + "=" + value);
    }
}
