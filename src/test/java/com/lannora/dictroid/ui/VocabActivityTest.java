/*
 * Robolectric tests of the vocabulary list. Words are stored with VocabList.add, through the same
 * context the screens use, and the screen is then opened from the search menu. rows renders each
 * adapter row to a line of word, reading and definition for comparison. The Framework's host list
 * is taken as Mandarin first and Cantonese second, so entries for both languages can be added. The
 * tests cover order and duplicates, removal by long press, how a word's own definition is merged
 * with the dictionary's, and how stored tags are parsed.
 */
package com.lannora.dictroid.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.lannora.dictroid.data.VocabList;
import com.lannora.dictroid.framework.Framework;
import com.lannora.dictroid.lang.zh.ChineseLanguageHost;
import com.lannora.dictroid.merge.Annotation;
import com.lannora.dictroid.merge.MergePreference;
import com.lannora.dictroid.merge.TaggedWord;
import com.lannora.dictroid.merge.WordEntry;
import com.lannora.dictroid.lang.zh.entry.MultiEntry;
import com.lannora.dictroid.stream.QueryStream;
import com.lannora.dictroid.word.zh.HanziWord;
import com.lannora.dictroid.word.zh.ZhWord;
import com.lannora.hanping.cantodict.app.pro.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;

/**
 * Words added from their entries show in the word list opened from the search screen's menu.
 */
@RunWith(RobolectricTestRunner.class)
public class VocabActivityTest {

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * A Framework built from the application context; the two fields below depend on the order of
     * its hosts.
     */
    private final Framework framework = new Framework(context);
    private final ChineseLanguageHost mandarin = framework.getHosts().get(0);
    private final ChineseLanguageHost cantonese = framework.getHosts().get(1);

    /**
     * @return the word's dictionary entry, as the entry screen shows it
     */
    private static WordEntry<ZhWord, HanziWord> entry(ChineseLanguageHost host, String hanzi,
                                                      String reading) {
        // The same string is passed for both scripts, so the word is looked up as written in each.
        HanziWord word = host.getLanguage().createWord(hanzi, hanzi, reading);
        // The second argument is null, and the first group of the entry is taken as the word's
        // entry.
        return host.getEntryForWord(word, null).getGroups().get(0);
    }

    private VocabActivity openFromSearch() {
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        Menu menu = shadowOf(search).getOptionsMenu();
        // The menu item is found by its title rather than by position, so the order of the menu
        // does not matter.
        for (int i = 0; i < menu.size(); i++) {
            if (menu.getItem(i).getTitle().equals(search.getString(R.string.vocab_list))) {
                menu.performIdentifierAction(menu.getItem(i).getItemId(), 0);
            }
        }
        return Robolectric.buildActivity(VocabActivity.class,
                shadowOf(search).getNextStartedActivity()).setup().get();
    }

    /**
     * @return each row's word, reading and definition as shown
     */
    private static List<String> rows(VocabActivity screen) {
        ListView list = screen.list;
        List<String> rows = new ArrayList<>();
        // A null convertView makes the adapter build a fresh row each time, so the text reflects
        // the current data.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            rows.add(((TextView) row.findViewById(R.id.traditional)).getText() + " "
                    + ((TextView) row.findViewById(R.id.reading)).getText() + " "
                    + ((TextView) row.findViewById(R.id.definition)).getText());
        }
        return rows;
    }

    @Test
    public void addedWordsShowNewestFirstOnceEachAndRemovingOneLeavesTheOther() throws Exception {
        // add returns true when the word is new to the list.
        assertTrue(VocabList.add(entry(mandarin, "朋友", "peng2 you3"), null, context));
        // The short pause gives the two additions different times, which newest-first ordering
        // depends on.
        Thread.sleep(2);
        assertTrue(VocabList.add(entry(cantonese, "飲茶", "jam2 caa4"), null, context));
        // Adding the same word again returns false and leaves it stored once.
        assertFalse(VocabList.add(entry(mandarin, "朋友", "peng2 you3"), null, context));
        VocabActivity screen = openFromSearch();
        assertEquals(Arrays.asList("飲茶 jam² caa⁴ to have dim sum; to drink tea",
                "朋友 péng yǒu friend"), rows(screen));

        View first = screen.list.getAdapter().getView(0, null, screen.list);
        // A long press on the newest row removes that word and the list is redrawn without it.
        assertTrue(first.performLongClick());
        assertEquals(Arrays.asList("朋友 péng yǒu friend"), rows(screen));
    }

    /**
     * 朋友 is added with a definition of its own, 好 (hao4 of two readings) without one; both are in
     * the dictionary.
     */
    @Test
    public void definitionsShowAsTheMergePreferenceChosenSays() {
        HanziWord pengyou = entry(mandarin, "朋友", "peng2 you3").getDefaultWord();
        // "pal" is the user's own definition, stored with the word.
        VocabList.add(new MultiEntry(pengyou, Annotation.create("pal", null), mandarin), null,
                context);
        HanziWord hao = mandarin.getLanguage().createWord("好", "好", "hao4");
        // 好 is stored without an annotation of its own.
        VocabList.add(new MultiEntry(hao, null, mandarin), null, context);
        VocabActivity screen = openFromSearch();
        shadowOf(Looper.getMainLooper()).idle();
        Menu menu = shadowOf(screen).getOptionsMenu();
        // Indexed by preference ordinal: own definition only (好 left blank), own definition else
        // the dictionary's, and the dictionary's only.
        String[][] shown = {{"好 hào ", "朋友 péng yǒu pal"},
                {"好 hào to like; to be fond of", "朋友 péng yǒu pal"},
                {"好 hào to like; to be fond of", "朋友 péng yǒu friend"}};
        for (MergePreference preference : MergePreference.values()) {
            // Menu item ids are the preferences' ordinals.
            menu.performIdentifierAction(preference.ordinal(), 0);
            assertEquals(preference.name(), Arrays.asList(shown[preference.ordinal()]), rows(screen));
        }
    }

    @Test
    public void tagsWrittenWithAWordComeBackParsed() {
        // The tag string has spaces, an empty piece and a duplicate; they come back trimmed,
        // without the empty one, once each and in first-seen order.
        VocabList.add(entry(cantonese, "飲茶", "jam2 caa4"), " dim sum,,food , dim sum", context);
        // A query stream over the stored vocabulary gives back the entry with its tags.
        QueryStream<ZhWord, HanziWord> stream = cantonese.createStream(new VocabList(context));
        stream.run(null);
        assertEquals(new LinkedHashSet<>(Arrays.asList("dim sum", "food")),
                ((TaggedWord<?, ?>) stream.getEntry(0)).getTags());
        // The stream is closed once its entry has been read.
        stream.close();
    }
}
