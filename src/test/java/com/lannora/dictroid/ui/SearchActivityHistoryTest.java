/*
 * Tests the recent-search list that the search screen shows while its box is empty, under
 * Robolectric. On a first run the list holds six sample queries. Tapping one puts it in the box
 * and runs it with the variant it was stored with, and the test polls the main looper until that
 * search completes. After SearchHistoryTest.restart and a fresh activity, the tapped query is at
 * the top. A long click removes one row, and the clear-history menu action empties both the list
 * and the recent queries that restart reports.
 */
package com.lannora.dictroid.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.widget.ListView;

import com.lannora.dictroid.framework.SearchHistoryTest;
import com.lannora.dictroid.lang.zh.ChineseConverter;
import com.lannora.dictroid.lang.zh.ChineseSettings.ChineseVariant;
import com.lannora.dictroid.query.QueryRequest;
import com.lannora.dictroid.query.SearchQuery;
import com.lannora.dictroid.word.zh.HanziWord;
import com.lannora.hanping.cantodict.app.pro.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

/**
 * With the search box empty, the search screen lists the recent searches.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchActivityHistoryTest {
    private final Context context = RuntimeEnvironment.getApplication();

    private static List<String> rows(SearchActivity activity) {
        // Running the queued main-thread work first lets the adapter catch up with the latest
        // history change before the rows are read.
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = activity.resultList;
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) {
            // In history mode the rows are plain strings; once a search runs, the same list holds
            // WordEntry items instead.
            rows.add((String) list.getItemAtPosition(i));
        }
        return rows;
    }

    @Test
    public void firstRunListsTheSamplesAndATappedItemRunsInItsLanguageMovesUpAndStaysAfterARestart() throws Exception {
        SearchHistoryTest.restart(context);
        ActivityController<SearchActivity> controller = Robolectric.buildActivity(SearchActivity.class).setup();
        SearchActivity activity = controller.get();
        assertEquals(List.of("hello", "朋友", "pangjau", "廣東話", "飲茶", "粵語詞典"), rows(activity));

        // Position 1 is "朋友", the second sample.
        activity.resultList.performItemClick(null, 1, 1);
        assertEquals("朋友", activity.searchBox.getText().toString());
        // The expected request carries the traditional converter. A history tap therefore runs in
        // the item's own variant, unlike typed text, whose request carries none.
        QueryRequest<?> request = new QueryRequest<>(new SearchQuery("朋友", ChineseConverter.getInstance(ChineseVariant.TRAD)));
        // Polls up to 2000 times with 5 ms sleeps, about ten seconds. If time runs out the loop
        // simply ends and the assertion after it fails.
        for (int i = 0; i < 2000 && !(activity.session != null && activity.session.getQuery().equals(request)
                && activity.session.getEntryList().isComplete()); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        assertEquals("朋友", ((HanziWord) activity.session.getEntryList().getEntry(0).getDefaultWord()).getTraditional());
        // Ends the first activity before the restart, so the next activity starts from what was
        // stored rather than from this one's state.
        controller.pause().stop().destroy();

        SearchHistoryTest.restart(context);
        activity = Robolectric.buildActivity(SearchActivity.class).setup().get();
        // The tapped query moved to the front, and the other samples kept their order.
        assertEquals(List.of("朋友", "hello", "pangjau", "廣東話", "飲茶", "粵語詞典"), rows(activity));
        ListView list = activity.resultList;
        // Calls the listener directly. Position 1 is now "hello", which is removed, leaving the
        // other five.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 1, 1);
        assertEquals(List.of("朋友", "pangjau", "廣東話", "飲茶", "粵語詞典"), rows(activity));
        // The string resource id doubles as the menu item id.
        shadowOf(activity).getOptionsMenu().performIdentifierAction(R.string.clear_history, 0);
        assertEquals(List.of(), rows(activity));
        // A fresh restart also reports no recent queries, so clearing is stored and not only
        // shown.
        assertEquals(List.of(), SearchHistoryTest.restart(context).getRecentQueries());
    }
}
