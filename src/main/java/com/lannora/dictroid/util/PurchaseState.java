package com.lannora.dictroid.util;

import android.content.Context;
import android.text.TextUtils;

import java.util.Collections;
import java.util.List;

/**
 * The app's purchase and licence state, in the "purchases" preferences: the SKUs owned and
 * whether the licence was verified. No billing or licence service sets it, so it answers unpaid
 * (no SKUs) and unlicensed until set.
 */
public class PurchaseState implements MigrationTarget {
    private static final String KEY_OWNED_SKUS = "ownedSkus";
    private static final String KEY_LICENSED = "licensed";
    private static final String KEY_LICENSE_TIME = "licenseTimeMs";

    private final PreferencesStore prefs;

    public PurchaseState(Context context) {
        prefs = PreferencesStore.open("purchases", context);
    }

    /**
     * Moves the legacy purchase and licence preferences of the app's default preferences here.
     */
    public static void migrateLegacyPrefs(Context context) {
        PrefsMigrator.migrateLegacyPrefs(PreferencesStore.get(context), new PurchaseState(context));
    }

    @Override
    public List<String> getOwnedSkus() {
        List<String> skus = MigrationTarget.parseSkus(prefs.getString(KEY_OWNED_SKUS, null));
        return skus == null ? Collections.<String>emptyList() : skus;
    }

    @Override
    public void setOwnedSkus(List<String> skus) {
        prefs.edit().putString(KEY_OWNED_SKUS, TextUtils.join(",", skus)).apply();
    }

    @Override
    public Boolean getLicensed() {
        return prefs.contains(KEY_LICENSED) ? prefs.getBoolean(KEY_LICENSED, false) : null;
    }

    @Override
    public void setLicensed(boolean licensed, long timeMs) {
        prefs.edit().putBoolean(KEY_LICENSED, licensed).putLong(KEY_LICENSE_TIME, timeMs).apply();
    }
}
