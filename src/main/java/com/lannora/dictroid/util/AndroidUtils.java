/*
 * Static helpers with no shared state apart from a lazily created main-thread Handler. They cover
 * locale and region checks, context unwrapping, and enum lists stored as comma-separated
 * preference strings (readEnumList reads what writeEnumList writes). Also here are a background
 * thread that polls a file's growing length, and an access-ordered map capped in size.
 */
package com.lannora.dictroid.util;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.SharedPreferences;
import android.os.Debug;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Small helpers shared across the app.
 */
public final class AndroidUtils {
    /**
     * Index of the English and of the Chinese languages (Mandarin and Cantonese share one).
     */
    public static final int EN_INDEX = 0, ZH_INDEX = 1;

    private static Handler mainHandler;

    private AndroidUtils() {
    }

    /**
     * Null-safe equals: two nulls are equal.
     */
    public static boolean areEqual(Object a, Object b) {
        return a == null ? b == null : a.equals(b);
    }

    /**
     * @return a new set holding the items in array order, without duplicates
     */
    public static <T> LinkedHashSet<T> newLinkedHashSet(T[] items) {
        return new LinkedHashSet<>(Arrays.asList(items));
    }

    /**
     * Created on first use and then shared; synchronized so that two threads calling at once
     * cannot create two handlers.
     */
    public static synchronized Handler getMainHandler() {
        if (mainHandler == null) {
            mainHandler = new Handler(Looper.getMainLooper());
        }
        return mainHandler;
    }

    public static Context getAppContext(Context context) {
        Context app = context.getApplicationContext();
        // Falls back to the given context when it has no application context.
        return app == null ? context : app;
    }

    /**
     * @return the activity that context is or wraps, or null
     */
    public static Activity getActivity(Context context) {
        // Walks down the chain of base contexts until it finds an Activity. It stops with null at
        // the first context that is not a wrapper.
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    /**
     * @return a short random text, to make a name unique
     */
    public static String randomSuffix() {
        // The number is below 0x10000, so the text is one to four hex digits with no zero padding:
        // 0xab gives "ab".
        return Integer.toHexString(new Random().nextInt(0x10000));
    }

    /**
     * @return true while a debugger is attached
     */
    public static boolean isDebug() {
        return Debug.isDebuggerConnected();
    }

    /**
     * @return the device's Android id, or null if it has none
     */
    public static String getDeviceId(Context context) {
        return android.provider.Settings.Secure.getString(context.getContentResolver(),
                android.provider.Settings.Secure.ANDROID_ID);
    }

    /**
     * Turns a stored name back into a constant.
     */
    public interface EnumParser<E> {
        /**
         * @throws IllegalArgumentException if the name no longer stands for a constant
         */
        E parse(String value);
    }

    /**
     * Reads a list that {@link #writeEnumList} stored under key. Names that no longer parse are
     * skipped.
     *
     * @return the parsed constants in stored order; empty if nothing is stored
     */
    public static <E> List<E> readEnumList(String key, EnumParser<E> parser, SharedPreferences prefs) {
        List<E> list = new ArrayList<>();
        String value = prefs.getString(key, null);
        if (StringHelper.isBlank(value)) {
            return list;
        }
        for (String name : value.split(",")) {
            try {
                // Each name is trimmed, so "A, B" parses as A and B. A name that fails to parse is
                // logged and skipped, and so is one the parser turns into null; the rest of the
                // list is still read.
                E item = parser.parse(name.trim());
                if (item != null) {
                    list.add(item);
                }
            } catch (IllegalArgumentException e) {
                Log.w("AndroidUtils", "Skipping unknown name in " + key + ": " + name);
            }
        }
        return list;
    }

    /**
     * @return the constants' names, comma-separated, for {@link #readEnumList}
     */
    public static <E extends Enum<E>> String writeEnumList(List<E> list) {
        StringBuilder builder = new StringBuilder();
        for (E item : list) {
            if (builder.length() > 0) {
                builder.append(',');
            }
            // Appends each constant's toString, which is its name unless the enum overrides it, so
            // no comma leads: [A, B] gives "A,B".
            builder.append(item);
        }
        return builder.toString();
    }

    private static Locale getLocale(Context context) {
        // Uses the first locale of the context's configuration, the one with the highest priority.
        return context.getResources().getConfiguration().getLocales().get(0);
    }

    /**
     * @return true where the device's default region is mainland China, where some content may
     * not be offered
     */
    public static boolean isRestrictedRegion() {
        // Reads the process default locale, not a context's configuration, unlike the checks
        // below.
        return "CN".equals(Locale.getDefault().getCountry());
    }

    /**
     * @return true if the context's region is mainland China, where map searches are not served
     */
    public static boolean isMapsUnsupported(Context context) {
        return "CN".equals(getLocale(context).getCountry());
    }

    /**
     * @return the name of the context's region written in its language, e.g. "台灣" for zh-TW, or
     * an empty text if the locale names no region
     */
    public static String getRegionText(Context context) {
        Locale locale = getLocale(context);
        return locale.getDisplayCountry(locale);
    }

    /**
     * @return true if the context's language is Chinese
     */
    public static boolean isChineseLocale(Context context) {
        return "zh".equals(getLocale(context).getLanguage());
    }

    /**
     * @return true if both texts are blank or both hold the same characters
     */
    public static boolean isSameText(String a, String b) {
        return StringHelper.isBlank(a) ? StringHelper.isBlank(b) : a.equals(b);
    }

    /**
     * Until running turns false, sets progress to the file's length every periodMs, from a
     * background thread: the progress of work that makes the file grow.
     */
    public static void reportProgress(final File file, final AtomicBoolean running,
                                      final long periodMs, final AtomicLong progress) {
        Thread thread = new Thread(() -> {
            while (running.get()) {
                // The first reading happens at once, before the first sleep. After running turns
                // false, the thread stops at its next check, up to periodMs later. An interrupt
                // also ends it.
                progress.set(file.length());
                try {
                    Thread.sleep(periodMs);
                } catch (InterruptedException e) {
                    return;
                }
            }
        }, "progress");
        // As a daemon, the polling thread does not keep the process alive by itself.
        thread.setDaemon(true);
        thread.start();
    }

    /**
     * @return a map in access order (an entry put or read again moves to the end) that drops its
     * eldest entries beyond max
     */
    public static <K, V> LinkedHashMap<K, V> newLinkedHashMap(final int max) {
        // The third argument, true, picks access order. removeEldestEntry runs after each put, so
        // with max 2: put a, put b, get a, put c drops b.
        return new LinkedHashMap<K, V>(16, 0.75f, true) {
            @Override
            protected boolean removeEldestEntry(Map.Entry<K, V> eldest) {
                return size() > max;
            }
        };
    }
}
