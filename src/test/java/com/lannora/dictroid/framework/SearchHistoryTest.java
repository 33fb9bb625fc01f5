/*
 * Checks SearchHistory's cap, ordering and persistence. restart clears the singleton through
 * reflection so getInstance rebuilds the history from the saved preferences, as a new app start
 * would. The test adds 250 queries plus a repeat, checks the kept list, saves, and compares it
 * with what a restart reads back.
 */
package com.lannora.dictroid.framework;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.lannora.dictroid.query.SearchQuery;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.List;

/**
 * The recent searches, kept across restarts of the app.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchHistoryTest {

    /**
     * @return the history as the app, started again, reads it from the saved preferences
     */
    public static SearchHistory restart(Context context) throws Exception {
        // Depends on the private static field being named "instance"; setting it to null forces
        // the next getInstance to load again.
        Field instance = SearchHistory.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        return SearchHistory.getInstance(context);
    }

    @Test
    public void keepsTheLatest200NewestFirstAndARepeatMovesToTheTop() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        SearchHistory history = restart(context);
        for (int i = 0; i < 250; i++) {
            history.addQuery(new SearchQuery("q" + i, null));
        }
        // " Q100" matches q100 once trimmed and lowercased, so it moves q100 to the top rather
        // than adding an entry.
        history.addQuery(new SearchQuery(" Q100", null));
        List<String> recent = history.getRecentQueries();
        assertEquals(200, recent.size());
        assertEquals(List.of("q100", "q249", "q248"), recent.subList(0, 3));
        // 250 queries capped at 200 keeps q50 to q249; moving q100 to the top drops nothing, so
        // q50 is still last.
        assertEquals("q50", recent.get(199));
        history.save();
        assertEquals(recent, restart(context).getRecentQueries());
    }
}
