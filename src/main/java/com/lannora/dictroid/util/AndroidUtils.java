package com.lannora.dictroid.util;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Debug;
import android.os.Handler;
import android.os.Looper;

import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.Random;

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

    public static synchronized Handler getMainHandler() {
        if (mainHandler == null) {
            mainHandler = new Handler(Looper.getMainLooper());
        }
        return mainHandler;
    }

    public static Context getAppContext(Context context) {
        Context app = context.getApplicationContext();
        return app == null ? context : app;
    }

    /**
     * @return the activity that context is or wraps, or null
     */
    public static Activity getActivity(Context context) {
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
}
