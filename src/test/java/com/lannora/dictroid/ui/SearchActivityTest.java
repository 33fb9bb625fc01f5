/*
 * Drives the search screen by typing into its search box under Robolectric and checks the entries
 * listed and the session's controls. Each search sets the text, then polls the main looper until
 * the session's query equals the typed request and a condition on its stream holds. Usually that
 * condition is shown(): the stream is complete, the adapter count matches it, and the pin,
 * switch-language and search-further buttons are visible exactly when the session allows them.
 * words() and readings() then read the traditional form and the display reading of each adapter
 * entry. The tests cover hanzi, sentences, pinyin with wildcards, Jyutping, English, language
 * switching, pinning, stream replacement and the offensive-word setting. Activities built without
 * setup() never draw rows, so their streams stop early.
 */
package com.lannora.dictroid.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListAdapter;

import com.lannora.dictroid.merge.WordEntry;
import com.lannora.dictroid.query.QueryRequest;
import com.lannora.dictroid.query.SearchQuery;
import com.lannora.dictroid.stream.QueryStream;
import com.lannora.dictroid.stream.TqeStream;
import com.lannora.dictroid.word.zh.HanziWord;
import com.lannora.hanping.cantodict.app.pro.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.function.Predicate;

/**
 * Typing into the search box lists the dictionary entries found, with the session's controls.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {

    /**
     * Built with setup(), so the activity becomes visible, its rows are drawn, and searches can
     * run to completion.
     */
    private final SearchActivity activity = Robolectric.buildActivity(SearchActivity.class).setup().get();

    @Test
    public void hanziListsExactThenPrefixThenSuffixMatchesOnceEach() throws Exception {
        assertEquals("朋友", search("朋友").get(0));
        List<String> words = search("好");
        // "好" is listed twice, once per reading, as the two tone marks below show.
        assertEquals(Arrays.asList("好", "好"), words.subList(0, 2));
        assertEquals(Arrays.asList("hou²", "hou³"), readings().subList(0, 2));
        // A word starting with the query comes before one ending with it.
        assertTrue(words.toString(), words.indexOf("好朋友") < words.indexOf("友好"));
        assertTrue(words.contains("你好"));
        // The count of distinct entries equals the row count, so no entry repeats even though the
        // word string "好" does.
        assertEquals(words.size(), new HashSet<>(entries()).size());
    }

    @Test
    public void sentenceListsTheWordsItContains() throws Exception {
        // Simplified input is split into its words in order, and each word is listed in
        // traditional form.
        assertEquals(Arrays.asList("謝謝", "您", "下載", "我們", "的", "軟件"),
                search("谢谢您下载我们的软件"));
    }

    @Test
    public void pinyinWithOrWithoutTonesOrWithStarFindsTheWord() throws Exception {
        // Pinyin without tones, with tone numbers, and with a trailing star all put the same word
        // first.
        for (String query : new String[]{"pengyou", "peng2you3", "peng*"}) {
            assertEquals(query, "朋友", search(query).get(0));
            assertEquals("péng yǒu", readings().get(0));
        }
    }

    @Test
    public void hashStandsForOneCharacterAndStarForAny() throws Exception {
        List<String> hash = search("朋#");
        assertEquals("朋友", hash.get(0));
        // "#" matches exactly one character, so the single character "朋" is left out; "*" below
        // keeps it.
        assertFalse(hash.contains("朋"));
        List<String> star = search("朋*");
        assertTrue(star.toString(), star.containsAll(Arrays.asList("朋", "朋友")));
    }

    @Test
    public void jyutpingAndEnglishFindTheWord() throws Exception {
        assertEquals("朋友", search("pang4jau5").get(0));
        // Tone numbers are typed as plain digits but displayed as superscripts.
        assertEquals("pang⁴ jau⁵", readings().get(0));
        assertEquals("朋友", search("friend").get(0));
    }

    @Test
    public void noMatchListsNothingAndShowsNoError() throws Exception {
        assertTrue(search("zzzz").isEmpty());
        // No toast has been shown at all, so an empty result raises no message.
        assertNull(ShadowToast.getLatestToast());
    }

    @Test
    public void switchLanguageAndSearchFurther() throws Exception {
        // "hou" reads as pinyin first, which finds nothing, then as Jyutping
        assertTrue(search("hou").isEmpty());
        // The pin is hidden once the stream is complete.
        assertEquals(View.GONE, activity.findViewById(R.id.pin).getVisibility());
        // The current stream is kept so awaitNew can wait for a different one.
        TqeStream<?, ?> pinyin = activity.session.getEntryList();
        click(R.id.switch_language);
        // Switching reads "hou" as Jyutping, which starts a new stream with "好" first.
        assertEquals("好", awaitNew(pinyin).get(0));

        // English is searched in the Cantonese dictionary, then further in the Mandarin one
        search("friend");
        // For English the switch button is hidden, but searching further is offered.
        assertEquals(View.GONE, activity.findViewById(R.id.switch_language).getVisibility());
        TqeStream<?, ?> cantonese = activity.session.getEntryList();
        click(R.id.search_further);
        assertEquals("朋友", awaitNew(cantonese).get(0));
        assertEquals("péng yǒu", readings().get(0));
        // After the Mandarin dictionary has been searched, there is nowhere further to go.
        assertEquals(View.GONE, activity.findViewById(R.id.search_further).getVisibility());
    }

    @Test
    public void pinKeepsTheResultsFound() throws Exception {
        // not on screen: no row is drawn, so the stream stops after its first entries
        SearchActivity hidden = Robolectric.buildActivity(SearchActivity.class).create().start()
                .resume().get();
        QueryStream<?, ?> stream = awaitFirstEntry(hidden, "friend");
        int found = stream.getCount();
        assertEquals(View.VISIBLE, hidden.findViewById(R.id.pin).getVisibility());
        hidden.findViewById(R.id.pin).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Pinning ends the stream without completing it and keeps the count it had reached.
        assertTrue(stream.isFinished());
        assertFalse(stream.isComplete());
        assertEquals(found, stream.getCount());
        assertEquals(View.GONE, hidden.findViewById(R.id.pin).getVisibility());
    }

    @Test
    public void newQueryDropsTheRunningStream() throws Exception {
        SearchActivity hidden = Robolectric.buildActivity(SearchActivity.class).create().start()
                .resume().get();
        QueryStream<?, ?> first = awaitFirstEntry(hidden, "friend");
        QueryStream<?, ?> second = awaitFirstEntry(hidden, "pengyou");
        assertNotSame(first, second);
        // Typing a new query closes the earlier stream before it completes.
        assertTrue(first.isClosed());
        assertFalse(first.isComplete());
    }

    @Test
    public void wordsMarkedOffensiveAreListedOnlyWhileTheSettingsBoxIsUnticked() throws Exception {
        // The box belongs to a separate settings activity; clicking it changes the setting that
        // later searches read. The first click hides the marked words and the second shows them
        // again.
        CheckBox hide = Robolectric.buildActivity(SettingsActivity.class).setup().get()
                .findViewById(R.id.block_offensive);
        // hanzi and English in the Cantonese dictionary, pinyin in the Mandarin one
        String[][] queries = {{"仆街", "仆街"}, {"bastard", "仆街"}, {"hundan", "混蛋"}};
        hide.performClick();
        for (String[] query : queries) {
            assertFalse(query[0], search(query[0]).contains(query[1]));
        }
        hide.performClick();
        for (String[] query : queries) {
            // With the box unticked, each word is listed first for its query.
            assertEquals(query[0], query[1], search(query[0]).get(0));
        }
    }

    private static QueryStream<?, ?> awaitFirstEntry(SearchActivity hidden, String text)
            throws Exception {
        // Returns as soon as one entry has arrived, without waiting for completion.
        return awaitSearch(hidden, text, stream -> stream.getCount() > 0);
    }

    private List<String> search(String text) throws Exception {
        awaitSearch(activity, text, stream -> shown(activity));
        return words();
    }

    private List<String> awaitNew(TqeStream<?, ?> previous) throws Exception {
        // Compares streams by identity, so waiting ends only once the session has started a
        // different stream.
        await(activity, "no new search", stream -> stream != previous && shown(activity));
        return words();
    }

    /**
     * Whether the session's search is complete and the screen has caught up with it: the list's
     * count and the controls follow the stream on the main thread, after the stream completes.
     */
    static boolean shown(SearchActivity on) {
        TqeStream<?, ?> stream = on.session.getEntryList();
        return stream.isComplete() && on.resultList.getAdapter().getCount() == stream.getCount()
                && visible(on, R.id.pin) == on.session.isPinnable()
                && visible(on, R.id.switch_language) == on.session.isCyclable()
                && visible(on, R.id.search_further) == on.session.canAdvance();
    }

    private static boolean visible(SearchActivity on, int id) {
        return on.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /**
     * Types the text into the search box and waits until the text's stream is done.
     */
    private static TqeStream<?, ?> awaitSearch(SearchActivity on, String text,
                                               Predicate<TqeStream<?, ?>> done) throws Exception {
        on.searchBox.setText(text);
        // A typed query carries no converter. Matching on equals ties the wait to this text, not
        // to the previous search still held by the session.
        QueryRequest<?> request = new QueryRequest<>(new SearchQuery(text, null));
        return await(on, "no search for " + text,
                stream -> on.session.getQuery().equals(request) && done.test(stream));
    }

    private static TqeStream<?, ?> await(SearchActivity on, String failure,
                                         Predicate<TqeStream<?, ?>> done) throws Exception {
        // 2000 rounds of 5 ms, roughly ten seconds, after which the given failure message is
        // thrown.
        for (int i = 0; i < 2000; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            // The session stays null until the first search starts, so it is checked before the
            // stream is read.
            if (on.session != null && done.test(on.session.getEntryList())) {
                return on.session.getEntryList();
            }
            Thread.sleep(5);
        }
        throw new AssertionError(failure);
    }

    private void click(int id) {
        View button = activity.findViewById(id);
        // Requiring the control to be visible makes a hidden button fail the test instead of being
        // clicked silently.
        assertEquals(View.VISIBLE, button.getVisibility());
        button.performClick();
    }

    private List<WordEntry<?, ?>> entries() {
        // Idles first so the adapter reflects the latest stream before its items are read.
        shadowOf(Looper.getMainLooper()).idle();
        ListAdapter adapter = activity.resultList.getAdapter();
        List<WordEntry<?, ?>> entries = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            entries.add((WordEntry<?, ?>) adapter.getItem(i));
        }
        return entries;
    }

    private List<String> words() {
        List<String> words = new ArrayList<>();
        for (WordEntry<?, ?> entry : entries()) {
            // Assumes each entry's default word is a HanziWord; the cast throws otherwise.
            words.add(((HanziWord) entry.getDefaultWord()).getTraditional());
        }
        return words;
    }

    private List<String> readings() {
        List<String> readings = new ArrayList<>();
        for (WordEntry<?, ?> entry : entries()) {
            // The first half of the pair is the reading text compared in the tests, such as "pang⁴
            // jau⁵".
            readings.add(entry.getDisplayAndFlag().first.toString());
        }
        return readings;
    }
}
