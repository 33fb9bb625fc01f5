package com.lannora.dictroid.util;

import android.content.Context;
import android.widget.Toast;

/**
 * Messages shown to the user.
 */
public final class LocalizedNames {

    private LocalizedNames() {
    }

    public static void showToast(Context context, String text, int duration) {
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
}
