/*
 * Checks the legacy purchase and licence keys handled by PrefsMigrator when SearchActivity starts.
 * With no legacy keys, the decoder is never started and the purchases store stays empty. With
 * legacy keys present, the decoder runs to completion, the keys are left in place, nothing is
 * written to purchases, and PurchaseState reports no owned SKUs and no licence. decoderState reads
 * a private static AtomicInteger by reflection, so renaming that field breaks this test.
 */
package com.lannora.dictroid.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.lannora.dictroid.ui.SearchActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The legacy purchase and licence preferences at the app's start.
 */
@RunWith(RobolectricTestRunner.class)
public class PrefsMigratorTest {

    /** 0 until PrefsMigrator first needs its decoder, 2 once the decoder thread is done */
    private static int decoderState() throws ReflectiveOperationException {
        // The field is found by name, so it must keep this name and stay a static AtomicInteger.
        Field field = PrefsMigrator.class.getDeclaredField("initState");
        field.setAccessible(true);
        return ((AtomicInteger) field.get(null)).get();
    }

    @Test
    public void legacyValuesAreNotDecodedAndTheAppStaysUnpaidAndUnlicensed() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        PreferencesStore purchases = PreferencesStore.open("purchases", app);
        Robolectric.buildActivity(SearchActivity.class).setup();
        // The first launch finds no legacy keys, so the decoder is never started.
        assertEquals(0, decoderState());
        assertTrue(purchases.getAll().isEmpty());

        // even the plain licensed value 327 is not taken: nothing is decoded
        PreferencesStore prefs = PreferencesStore.get(app);
        // commit is synchronous, so the next launch sees these keys.
        prefs.edit().putString("_iab*", "pro").putString("lp_lmr*", "327").putString("lp_vt*", "1").commit();
        Robolectric.buildActivity(SearchActivity.class).setup();
        // The second launch finds the keys and its decoder has finished by this check.
        assertEquals(2, decoderState());
        // undecodable entries stay for a later run
        for (String key : new String[] {"_iab*", "lp_lmr*", "lp_vt*"}) {
            assertTrue(key, prefs.contains(key));
        }
        assertTrue(purchases.getAll().isEmpty());
        PurchaseState state = new PurchaseState(app);
        assertEquals(0, state.getOwnedSkus().size());
        // null rather than false: no licence state is recorded at all.
        assertNull(state.getLicensed());
    }
}
