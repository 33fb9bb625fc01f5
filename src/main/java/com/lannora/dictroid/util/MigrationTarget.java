package com.lannora.dictroid.util;

import android.text.TextUtils;

import java.util.Arrays;
import java.util.List;

/**
 * Takes the purchase and licence state that {@link PrefsMigrator} reads from legacy preferences.
 */
public interface MigrationTarget {

    /**
     * @return the SKUs of a comma-separated list, or null for null
     */
    static List<String> parseSkus(String skus) {
        return skus == null ? null : Arrays.asList(TextUtils.split(skus, ","));
    }

    List<String> getOwnedSkus();

    void setOwnedSkus(List<String> skus);

    /**
     * @return whether the licence was verified, or null if that was never set
     */
    Boolean getLicensed();

    void setLicensed(boolean licensed, long timeMs);
}
