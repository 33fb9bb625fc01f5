package com.lannora.dictroid.util;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Looper;
import android.widget.Toast;

import java.util.Locale;

/**
 * Messages shown to the user.
 */
public final class LocalizedNames {

    private LocalizedNames() {
    }

    /**
     * Shows the toast on the main thread; work on other threads (a pack download) posts it there.
     */
    public static void showToast(final Context context, final String text, final int duration) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            AndroidUtils.getMainHandler().post(() -> showToast(context, text, duration));
            return;
        }
        Toast.makeText(context, text, duration).show();
    }

    /**
     * Shows the string resource, formatted with the arguments.
     */
    public static void showMessage(Context context, int resId, Object... args) {
        showToast(context, context.getString(resId, args), Toast.LENGTH_LONG);
    }

    public static void showMessage(Context context, String text) {
        showToast(context, text, Toast.LENGTH_LONG);
    }

    public static void showError(Context context, String text) {
        showToast(context, text, Toast.LENGTH_LONG);
    }

    /**
     * @return the string resource as the locale has it, whatever the device's locale
     */
    public static String getString(int resId, Locale locale, Context context) {
        Configuration config = new Configuration(context.getResources().getConfiguration());
        config.setLocale(locale);
        return context.createConfigurationContext(config).getString(resId);
    }
}
