/*
 * Moves legacy purchase and license entries from a preference store into a MigrationTarget. Each
 * stored value is passed through a shared dictionary object that a background thread builds once.
 * migrateLegacyPrefs blocks in awaitInit until that thread sets initState to 2 and notifies
 * waiters, so the first call can wait for the build. An entry is removed only when its value comes
 * back non-null, so an unreadable entry stays for a later attempt. SKUs are merged with those the
 * target already owns, and a license is set only when the target is not already marked licensed.
 */
package com.lannora.dictroid.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.lannora.dictroid.obfuscation.DeobfuscationException;
import com.lannora.dictroid.obfuscation.Deobfuscator;
import com.lannora.dictroid.obfuscation.KeyedDeobfuscator;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Migrates obfuscated legacy preferences (owned SKUs and license state) to a
 * {@link MigrationTarget}.
 */
class PrefsMigrator {
    /**
     * Written once by MigrationThread under the initState lock. It stays null if building failed,
     * and then every lookup returns null.
     */
    private static Deobfuscator dictionary;
    private static final byte[] keyBytes = { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
            0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };

    /* 0: not started, 1: initializing, 2: initialized */
    private static final AtomicInteger initState = new AtomicInteger(0);

    /**
     * Created lazily by startInit and started only by the caller that moves initState from 0.
     */
    private static Thread thread;

    private static final String TAG = "bc";

    /**
     * @param value
     * @param context
     * @return deobfuscated value, or <code>null</code> if it could not be
     *         deobfuscated
     */
    private static String deobfuscate(String value, Context context) {
        // Blocks until initialization is done. A null dictionary or a failed lookup gives null,
        // which callers treat as unreadable, so they keep the entry.
        awaitInit(context);
        if (dictionary != null) {
            try {
                return dictionary.deobfuscate(value);
            } catch (DeobfuscationException e) {
                return null;
            }
        }
        return null;
    }

    public static void migrateLegacyPrefs(PreferencesStore prefs,
            MigrationTarget target) {
        // The store's context supplies the package name and device id used to build the
        // dictionary.
        Context context = prefs.getContext();

        /* old SKUs */
        if (prefs.contains("_iab*")) {
            String obfuscatedSkus = prefs.getString("_iab*", null);
            // A blank stored value is skipped and left in the store.
            if (!StringHelper.isBlank(obfuscatedSkus)) {
                String result = deobfuscate(obfuscatedSkus, context);
                List<String> skus = MigrationTarget.parseSkus(result);
                if (skus != null && !skus.isEmpty()) {
                    /* keep any skus that the target already owns */
                    List<String> targetSkus = target.getOwnedSkus();
                    if (targetSkus != null && !targetSkus.isEmpty()) {
                        // The parsed list is copied before adding to it. Legacy [a, b] merged with
                        // target [b, c] gives [a, b, c]: legacy entries first, then target entries
                        // not already present.
                        skus = new ArrayList<>(skus);
                        for (String sku : targetSkus) {
                            if (!skus.contains(sku)) {
                                skus.add(sku);
                            }
                        }
                    }
                    target.setOwnedSkus(skus);
                }

                // Removal depends only on the value coming back non-null, even when it parsed to
                // no SKUs. commit writes synchronously before migration goes on.
                if (result != null) {
                    /* remove skus since they have all been imported */
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.remove("_iab*");
                    editor.commit();
                }
            }
        }

        /* old licensing */
        if (prefs.contains("lp_lmr*")) {
            String obfuscatedLicenseIndicator = prefs.getString("lp_lmr*", null);
            if (!StringHelper.isBlank(obfuscatedLicenseIndicator)) {
                String licenseIndicator = deobfuscate(obfuscatedLicenseIndicator, context);

                if (!StringHelper.isBlank(licenseIndicator)) {
                    /*
                     * licenseIndicator is 327 if the license has been
                     * verified
                     */
                    try {
                        // A value that is not numeric throws NumberFormatException, which the
                        // outer catch swallows, leaving the target unchanged.
                        boolean hasLicense = Integer.parseInt(licenseIndicator) == 327;
                        if (hasLicense
                                && target.getLicensed() != Boolean.TRUE) {
                            // The current time is used when the validation entry is missing,
                            // blank, unreadable or not a long.
                            long licenseTimeMs = System.currentTimeMillis();

                            if (prefs.contains("lp_vt*")) {
                                String obfuscatedLicenseValidation = prefs
                                        .getString("lp_vt*", null);
                                if (!StringHelper
                                        .isBlank(obfuscatedLicenseValidation)) {

                                    String licenseTimeValue = deobfuscate(obfuscatedLicenseValidation, context);
                                    if (!StringHelper.isBlank(licenseTimeValue)) {
                                        try {
                                            licenseTimeMs = Long.parseLong(licenseTimeValue);
                                        } catch (Exception e) {
                                            // uses default time
                                        }
                                    }
                                }
                            }
                            // hasLicense is always true at this point.
                            target.setLicensed(hasLicense, licenseTimeMs);
                        }
                    } catch (Exception e) {
                        // ignore unparsable values
                    }
                }
                // Both license entries are removed once the indicator comes back non-null, even if
                // parsing failed or the validation time was unreadable.
                if (licenseIndicator != null) {
                    /*
                     * remove all entries since they have all been imported
                     */
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.remove("lp_vt*");
                    editor.remove("lp_lmr*");
                    editor.commit();
                }
            }
        }
    }

    private static void awaitInit(Context context) {
        // Fast path without locking once initialization has finished.
        if (initState.get() == 2) {
            return;
        }
        synchronized (initState) {
            startInit(context);
            if (AndroidUtils.isDebug()) {
                // Debug builds raise the worker's priority while a caller waits on it.
                thread.setPriority(Thread.MAX_PRIORITY);
            }
            // The state is checked again after each wake-up, which covers spurious wake-ups.
            // Interrupts are swallowed, so the caller keeps waiting until the state reaches 2.
            while (initState.get() != 2) {
                try {
                    if (AndroidUtils.isDebug()) {
                        Log.d(TAG, "Waiting on main thread...");
                    }
                    initState.wait();
                    if (AndroidUtils.isDebug()) {
                        Log.d(TAG, "...finished waiting on main thread");
                    }
                } catch (InterruptedException e) {
                }
            }
        }
    }

    private static synchronized void startInit(Context context) {
        /* check if initialization has already started */
        if (initState.get() != 0) {
            return;
        }

        synchronized (initState) {
            if (initState.get() != 0) {
                return;
            }
            initState.set(1);
        }

        if (thread == null) {
            thread = new MigrationThread(context);
        }
        // Runs once, because initState never returns to 0 after the move above.
        thread.start();
    }

    private static class MigrationThread extends Thread {
        private final Context context;

        private MigrationThread(Context context) {
            super("iob");
            this.context = context;
        }

        @Override
        public void run() {
            // Resets priority to normal when the thread begins, which undoes a debug raise that
            // happened before this line.
            setPriority(Thread.NORM_PRIORITY);
            KeyedDeobfuscator result;

            /*
             * don't do anything if a dictionary has already been loaded
             */
            if (dictionary != null) {
                return;
            }

            try {
                String deviceId = AndroidUtils.getDeviceId(context);
                // A blank device id is replaced by a fixed placeholder so the build still goes
                // ahead.
                if (StringHelper.isBlank(deviceId)) {
                    deviceId = "UNKNOWN";
                }
                result = new KeyedDeobfuscator(keyBytes,
                        context.getPackageName(), deviceId);
            } catch (Exception ie) {
                // Any failure while building leaves the dictionary null, but waiters are still
                // released below.
                result = null;
            }

            // The dictionary and state 2 are published under the lock that waiters hold, and
            // notifyAll wakes every thread blocked in awaitInit.
            synchronized (initState) {
                dictionary = result;
                initState.set(2);
                initState.notifyAll();
            }
        }

    }

}
