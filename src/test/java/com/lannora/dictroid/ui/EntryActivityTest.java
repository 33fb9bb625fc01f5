/*
 * Opens EntryActivity the ways users do, either from a search result row through the intent
 * SearchActivity starts or straight from a word's detail URI, and checks what the screen shows and
 * does. start resolves any intent through the package manager to the activity it names, so one
 * path follows search, entry, link-list and example intents. Script, reading style and headword
 * source come from ChineseSettings or the language preference files, and must be set before the
 * screen is built. drawn records the text and lines a view draws onto a recording canvas, so
 * rendering can be checked without comparing pixels.
 */
package com.lannora.dictroid.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.lannora.dictroid.anki.api.Note;
import com.lannora.dictroid.anki.api.NoteTypeRepository;
import com.lannora.dictroid.audio.AacDecoderTest;
import com.lannora.dictroid.audio.VoicePacks;
import com.lannora.dictroid.lang.pinyin.MandarinLanguage;
import com.lannora.dictroid.lang.pinyin.PhoneticType;
import com.lannora.dictroid.lang.yue.CantoneseAudioSource;
import com.lannora.dictroid.lang.yue.RomanizationStyle;
import com.lannora.dictroid.lang.zh.ChineseSettings;
import com.lannora.dictroid.merge.WordEntry;
import com.lannora.dictroid.stubs.AacCodec;
import com.lannora.dictroid.stubs.FlashcardProvider;
import com.lannora.dictroid.util.BaseLanguagePrefs;
import com.lannora.dictroid.util.Language;
import com.lannora.dictroid.word.WordUris;
import com.lannora.dictroid.word.zh.HanziWord;
import com.lannora.dictroid.word.zh.WordAccumulator;
import com.lannora.dictroid.word.zh.view.HanziRendererFactory;
import com.lannora.dictroid.word.zh.stroke.AnimatedStrokeRenderer;
import com.lannora.hanping.cantodict.app.pro.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The entry screen: opened from a result row, its headword, text, readings and definitions, a
 * tap on a character, stroke animation, examples and a long press on a dictionary's entry.
 */
@RunWith(RobolectricTestRunner.class)
public class EntryActivityTest {

    private final Context app = RuntimeEnvironment.getApplication();

    /**
     * Mandarin settings backed by the app's preferences; changes made through it reach screens
     * already open, as the first test checks.
     */
    private final ChineseSettings mandarin = MandarinLanguage.getInstance().getSettings(app);

    @Test
    public void resultRowOpensTheEntryInTheChosenScriptAndPhoneticWithEveryDictionary() throws Exception {
        mandarin.setVariant(ChineseSettings.ChineseVariant.SIMP_TRAD);
        // The source preference is written as a raw string before the search screen is built.
        prefs(Language.CMN, ChineseSettings.KEY_SOURCE, "HANZI");
        SearchActivity search = search("xiexie");
        // The first row is built by the adapter and clicked. The click starts an intent that start
        // resolves to EntryActivity.
        View row = search.resultList.getAdapter().getView(0, null, search.resultList);
        row.performClick();
        EntryActivity entry = (EntryActivity) start(shadowOf(search).getNextStartedActivity());

        // Spaces between characters are stripped; SIMP_TRAD shows the simplified form followed by
        // the traditional one in brackets.
        assertEquals("谢谢[謝謝]", entry.hanziText.getText().toString().replace(" ", ""));
        TextPaint paint = new TextPaint();
        // The first clickable span colours its character with a tone colour, tone 4 for xiè.
        spans(entry.hanziText)[0].updateDrawState(paint);
        assertEquals(mandarin.getToneColors().colorFor(4), paint.getColor());
        assertEquals("xiè xie", entry.readingText.getText().toString());
        // Entries from both dictionaries are listed under their language's heading, each in its
        // own reading style.
        assertEquals(Arrays.asList("Mandarin", "xiè xie  to thank; thanks", "Cantonese",
                "ze⁶ ze⁶  to thank; thanks"), texts(entry.entriesView));

        // a new choice is shown at once
        mandarin.setPhoneticType(PhoneticType.ZHUYIN_MARKED);
        mandarin.setVariant(ChineseSettings.ChineseVariant.TRAD);
        // Idling the main looper lets the settings changes redraw the open screen before it is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("謝謝", entry.hanziText.getText().toString().replace(" ", ""));
        assertEquals("ㄒㄧㄝˋ ㄒㄧㄝ˙", entry.readingText.getText().toString());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void headwordDrawsTheChosenScriptTheOtherBesideItAndEveryReading() {
        prefs(Language.CMN, ChineseSettings.KEY_SOURCE, "HANZI");
        mandarin.setVariant(ChineseSettings.ChineseVariant.SIMP_TRAD);
        int tone4 = mandarin.getToneColors().colorFor(4);
        // In SIMP_TRAD the headword draws 谢, then its reading, then 謝; each hanzi has its paint
        // colour appended by drawn.
        assertEquals(Arrays.asList("谢" + tone4, "xiè", "謝" + tone4), drawn(open("謝", "谢", "xie4").headwordView));
        mandarin.setVariant(ChineseSettings.ChineseVariant.TRAD);
        assertEquals(Arrays.asList("謝" + tone4, "xiè"), drawn(open("謝", "谢", "xie4").headwordView));

        // A character with two dictionary readings draws both, hǎo and hào, while its colour
        // follows the first, tone 3.
        EntryActivity good = open("好", "好", "hao3");
        assertEquals(Arrays.asList("好" + mandarin.getToneColors().colorFor(3), "hǎo", "hào"),
                drawn(good.headwordView));
        assertEquals(Arrays.asList("Mandarin", "hǎo  good; well", "hào  to like; to be fond of",
                "Cantonese", "hou²  good; well", "hou³  to like; to be fond of"), texts(good.entriesView));

        // a longer word: one cell a character, each with its reading
        assertEquals(Arrays.asList("朋" + mandarin.getToneColors().colorFor(2), "péng",
                "友" + mandarin.getToneColors().colorFor(3), "yǒu"),
                drawn(open("朋友", "朋友", "peng2 you3").headwordView));

        // tone colours on the readings: the other readings too in the chosen romanization
        ChineseSettings cantonese = CantoneseAudioSource.getInstance().getSettings(app);
        // With the PHONETIC source and the Yale style, both readings of 長 come out in that
        // romanization. WordAccumulator folds the second reading into the first word, and
        // subList(1, 3) skips the character drawn first.
        prefs(Language.YUE, ChineseSettings.KEY_SOURCE, "PHONETIC");
        cantonese.setPhoneticType(RomanizationStyle.YALE_MARKED);
        WordAccumulator readings = WordAccumulator.of(CantoneseAudioSource.getInstance().createWord("長", "长", "coeng4"));
        readings.accept(CantoneseAudioSource.getInstance().createWord("長", "长", "zoeng2"));
        good.headwordView.setWord(readings.getWord(), cantonese);
        assertEquals(Arrays.asList("cheung", "jeung"), drawn(good.headwordView).subList(1, 3));
    }

    @Test
    public void tappedCharacterIsSearched() throws Exception {
        EntryActivity entry = open("朋友", "朋友", "peng2 you3");
        // The second span belongs to 友; clicking it starts a search with q set to 友.
        spans(entry.hanziText)[1].onClick(entry.hanziText);
        Intent intent = shadowOf(entry).getNextStartedActivity();
        assertEquals("友", intent.getData().getQueryParameter("q"));
        SearchActivity search = (SearchActivity) start(intent);
        awaitResults(search);
        List<String> words = new ArrayList<>();
        for (int i = 0; i < search.resultList.getAdapter().getCount(); i++) {
            words.add(((HanziWord) ((WordEntry<?, ?>) search.resultList.getAdapter().getItem(i))
                    .getDefaultWord()).getSimplified());
        }
        // Results are checked by content, not count: the exact character first, then only words
        // that contain it.
        assertEquals("友", words.get(0));
        for (String word : words) {
            assertTrue(words.toString(), word.contains("友"));
        }
    }

    @Test
    public void headwordStrokesAreWrittenWhereKnown() {
        // Choosing ANIMATED in SettingsActivity stores the mode before the entry opens. The child
        // index is the enum ordinal, so the radio order and the enum order must match.
        RadioGroup modes = Robolectric.buildActivity(SettingsActivity.class).setup().get().findViewById(R.id.mode);
        modes.getChildAt(ChineseSettings.Mode.ANIMATED.ordinal()).performClick();
        EntryActivity entry = open("好", "好", "hao3");
        entry.headwordView.setWord(entry.word, mandarin);
        HanziRendererFactory.StrokeWordRenderer<?> renderer =
                (HanziRendererFactory.StrokeWordRenderer<?>) entry.headwordView.getRenderer();
        // Stroke data for 好 loads only when the main looper runs. Until then there is no start
        // renderer; afterwards the view is invalidated so that it draws strokes.
        assertNull(renderer.startRenderer);
        shadowOf(entry.headwordView).clearWasInvalidated();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("好", renderer.startStroke.getName());
        AnimatedStrokeRenderer strokes = renderer.startRenderer;
        assertTrue(shadowOf(entry.headwordView).wasInvalidated());
        assertEquals(ChineseSettings.Mode.ANIMATED, strokes.getMode());
        // strokes, not the whole character
        List<String> drawn = drawn(entry.headwordView);
        assertTrue(drawn.contains("line"));
        assertFalse(drawn.toString(), drawn.toString().contains("好"));
        // Advancing the clock by six STROKE_MS ends the animation, and the renderer then reports
        // PLAIN.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(6 * AnimatedStrokeRenderer.STROKE_MS));
        assertEquals(ChineseSettings.Mode.PLAIN, strokes.getMode());

        // without stroke data the character is drawn as it is
        EntryActivity plain = open("謝", "谢", "xie4");
        // 謝 has no stroke data here, so a renderer other than the stroke one is used.
        assertFalse(plain.headwordView.getRenderer() instanceof HanziRendererFactory.StrokeWordRenderer);
    }

    @Test
    public void strokeScreenWritesKnownCharactersOnly() {
        StrokeAnimationActivity known = strokeScreen("好");
        // A known character gets a visible stroke view that draws lines. An unknown one is shown
        // as text, with the stroke view hidden.
        assertEquals(View.VISIBLE, known.strokeView.getVisibility());
        assertTrue(drawn(known.strokeView).contains("line"));
        StrokeAnimationActivity unknown = strokeScreen("謝");
        assertEquals("謝", unknown.hanziView.getText().toString());
        assertEquals(View.GONE, unknown.strokeView.getVisibility());
    }

    @Test
    public void examplesAreShownAndOpenTheirWord() throws Exception {
        EntryActivity entry = open("朋友", "朋友", "peng2 you3");
        String examples = entry.examplesText.getText().toString();
        // Only examples containing the word are listed, each with its marked pinyin, and its
        // translation on the next line.
        assertTrue(examples, examples.contains("我们是好朋友 wǒ men shì hǎo péng yǒu\nWe are good friends."));
        assertTrue(examples, examples.contains("他是我的朋友"));
        assertFalse(examples, examples.contains("谢谢你"));
        // Clicking the first example starts an entry for the whole sentence, with the simplified
        // text in s and numbered pinyin in p.
        spans(entry.examplesText)[0].onClick(entry.examplesText);
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent = shadowOf(entry).getNextStartedActivity();
        Uri uri = intent.getData();
        assertEquals("我们是好朋友", uri.getQueryParameter("s"));
        assertEquals("wo3 men5 shi4 hao3 peng2 you3", uri.getQueryParameter("p"));
        EntryActivity opened = (EntryActivity) start(intent);
        assertEquals("我们是好朋友", opened.hanziText.getText().toString().replace(" ", ""));
    }

    @Test
    public void longPressOnADictionaryEntryCopiesIt() {
        EntryActivity entry = open("謝謝", "谢谢", "xie4 xie5");
        // Child 0 is the language heading, so child 1 is the first dictionary entry. A long click
        // copies its simplified form, reading and definition.
        assertTrue(entry.entriesView.getChildAt(1).performLongClick());
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("谢谢 xiè xie to thank; thanks", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void playSpeaksWithTheSystemVoiceOrEachSyllableOfTheVoicePack() throws Exception {
        // Same fake-engine setup as ZhTtsManagerTest. With only the Mandarin locale available and
        // no pack installed, Play speaks marked pinyin.
        ComponentName engine = new ComponentName("org.example.tts", "org.example.tts.Engine");
        shadowOf(app.getPackageManager()).addServiceIfNotPresent(engine);
        shadowOf(app.getPackageManager()).addIntentFilterForService(engine,
                new IntentFilter(TextToSpeech.Engine.INTENT_ACTION_TTS_SERVICE));
        ShadowTextToSpeech.addLanguageAvailability(Language.CMN.getLocale());
        choose(openFromSearch("nihao"), R.string.play);
        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("nǐ hǎo", shadowOf(tts).getLastSpokenText());

        // After ni3 and hao3 are installed, Play uses the pack instead. The loop waits up to 5 s
        // for 6400 bytes, which is two 0.1 s clips.
        AacCodec.register();
        VoicePacks.install(app, "cmn", true, "ni3", "hao3");
        ByteArrayOutputStream track = new ByteArrayOutputStream();
        ShadowAudioTrack.OnAudioDataWrittenListener listener =
                (audioTrack, data, format) -> track.write(data, 0, data.length);
        ShadowAudioTrack.addAudioDataListener(listener);
        choose(openFromSearch("nihao"), R.string.play);
        for (int i = 0; i < 500 && track.size() < 6400; i++) {
            Thread.sleep(10);
        }
        ShadowAudioTrack.removeAudioDataListener(listener);
        byte[] pcm = track.toByteArray();
        // ni3 300 Hz, then hao3 400 Hz, 0.1 s each
        assertEquals(300, AacDecoderTest.frequency(pcm, 0, 3200, 16000));
        assertEquals(400, AacDecoderTest.frequency(pcm, 3200, 6400, 16000));
    }

    @Test
    public void lookUpElsewhereListsTheLinksAndADictionaryOpensTheWord() throws Exception {
        EntryActivity entry = openFromSearch("pengyou");
        choose(entry, R.string.look_up_elsewhere);
        Activity links = start(shadowOf(entry).getNextStartedActivity());
        ListView list = links.findViewById(R.id.links);
        // Finds the row titled Bing Dictionary and clicks it; the link screen then starts an
        // ACTION_VIEW intent for the site's URL.
        for (int i = 0; i < list.getCount(); i++) {
            if (list.getItemAtPosition(i).toString().equals("Bing Dictionary")) {
                list.performItemClick(null, i, i);
            }
        }
        Intent view = shadowOf(links).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://www.bing.com/dict/search?q=%E6%9C%8B%E5%8F%8B&mkt=zh-CN&setlang=ZH"
                + "&utm_source=cantonese_dict_pro&utm_medium=android&utm_campaign=hanping_links", view.getDataString());
    }

    @Test
    public void addToFlashcardsAddsANoteAWordMarkingTheWordsItsDefinitionNamesAndUpdatesItAgain() throws Exception {
        // The flashcard content provider is registered before any screen adds notes.
        Robolectric.setupContentProvider(FlashcardProvider.class, FlashcardProvider.AUTHORITY);
        choose(openFromSearch("pengyou"), R.string.add_to_flashcards);
        choose(openFromSearch("我哋"), R.string.add_to_flashcards);
        choose(openFromSearch("pengyou"), R.string.add_to_flashcards);
        // The third add, of a word already present, updates that note rather than adding another,
        // so two notes remain.
        assertEquals("Updated in flashcards", ShadowToast.getTextOfLatestToast());
        List<String> notes = new ArrayList<>();
        for (Note note : new NoteTypeRepository(app).getNoteTypes(0).get(0).getNotes()) {
            notes.add(String.join(",", note.getFieldValues()));
        }
        // Each note holds both scripts, the reading, the definition, an x and an empty last field.
        // Cross-references in a definition become chinese_word spans holding the referenced word's
        // keys.
        assertEquals(Arrays.asList("朋友,朋友,peng2 you3,friend,x,", "我哋,我哋,ngo5 dei6,"
                + "we; us (spoken); cf. <span class=chinese_word>我们|我們|ngo5 mun4</span>,x,"), notes);
    }

    @Test
    public void addToWordListListsEachWordOnce() throws Exception {
        choose(openFromSearch("pengyou"), R.string.add_to_vocab_list);
        // The short pause separates the two adds in time; the list then shows the later word, 我哋,
        // first.
        Thread.sleep(2);
        choose(openFromSearch("我哋"), R.string.add_to_vocab_list);
        assertEquals("Added to the word list", ShadowToast.getTextOfLatestToast());
        choose(openFromSearch("pengyou"), R.string.add_to_vocab_list);
        // Adding 朋友 again only reports that it is already listed, so each word appears once.
        assertEquals("Already in the word list", ShadowToast.getTextOfLatestToast());
        VocabActivity list = Robolectric.buildActivity(VocabActivity.class).setup().get();
        List<String> words = new ArrayList<>();
        for (int i = 0; i < list.list.getAdapter().getCount(); i++) {
            words.add(((HanziWord) ((WordEntry<?, ?>) list.list.getAdapter().getItem(i))
                    .getDefaultWord()).getTraditional());
        }
        assertEquals(Arrays.asList("我哋", "朋友"), words);
    }

    private void prefs(Language language, String key, String value) {
        // Written with commit, so the screen built next reads the value.
        app.getSharedPreferences(BaseLanguagePrefs.getPrefsName(language), Context.MODE_PRIVATE)
                .edit().putString(key, value).commit();
    }

    private static EntryActivity open(String trad, String simp, String reading) {
        // Builds the word with MandarinLanguage and opens its detail URI directly, without going
        // through search.
        Intent intent = new Intent(Intent.ACTION_VIEW, WordUris.getDetailUri(
                MandarinLanguage.getInstance().createWord(trad, simp, reading)));
        return Robolectric.buildActivity(EntryActivity.class, intent).setup().get();
    }

    private static StrokeAnimationActivity strokeScreen(String hanzi) {
        // Explicit intent carrying the hanzi and simplified extras that the stroke screen is
        // opened with.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), StrokeAnimationActivity.class)
                .putExtra("hanzi", hanzi).putExtra("simplified", true);
        return Robolectric.buildActivity(StrokeAnimationActivity.class, intent).setup().get();
    }

    /**
     * @return the screen the intent names, started with it
     */
    private Activity start(Intent intent) throws Exception {
        // Resolves the intent as the system would. When no activity matches, screen is null and
        // the next line fails with a NullPointerException.
        ResolveInfo screen = app.getPackageManager().resolveActivity(intent, 0);
        return Robolectric.buildActivity(Class.forName(screen.activityInfo.name)
                .asSubclass(Activity.class), intent).setup().get();
    }

    /**
     * @return the entry screen of the text's first result, opened as the user opens it
     */
    private EntryActivity openFromSearch(String text) throws Exception {
        SearchActivity search = search(text);
        search.resultList.getAdapter().getView(0, null, search.resultList).performClick();
        return (EntryActivity) start(shadowOf(search).getNextStartedActivity());
    }

    private static void choose(Activity screen, int action) {
        // Runs the menu item as if the user picked it, and fails when the menu doesn't handle it.
        assertTrue(shadowOf(screen).getOptionsMenu().performIdentifierAction(action, 0));
    }

    private SearchActivity search(String text) throws Exception {
        // Searches go through the Mandarin data store's search URI, with the text as q.
        Intent intent = new Intent(Intent.ACTION_VIEW, Language.CMN.getDataStore().buildUri("search", null)
                .buildUpon().appendQueryParameter("q", text).build());
        SearchActivity search = (SearchActivity) start(intent);
        awaitResults(search);
        return search;
    }

    static void awaitResults(SearchActivity search) throws Exception {
        // Alternates running the main looper with 5 ms sleeps for up to 2000 rounds, about 10 s,
        // so background search work can finish. It returns once a session exists and results are
        // shown.
        for (int i = 0; i < 2000; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (search.session != null && SearchActivityTest.shown(search)) {
                return;
            }
            Thread.sleep(5);
        }
        throw new AssertionError("no results");
    }

    /**
     * Spans come back in text order, so index 0 is the first clickable character or example.
     */
    private static ClickableSpan[] spans(TextView view) {
        Spanned text = (Spanned) view.getText();
        return text.getSpans(0, text.length(), ClickableSpan.class);
    }

    /**
     * @return the texts the view draws (a hanzi with its colour), "line" for each line
     */
    private static List<String> drawn(View view) {
        final List<String> drawn = new ArrayList<>();
        // AT_MOST specs let the view choose its own size within a 1080 × 1920 screen before
        // drawing.
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.AT_MOST),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        view.draw(new Canvas(Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawText(String text, float x, float y, Paint paint) {
                // A single character above U+3000 is taken as a hanzi and tagged with its paint
                // colour; other text, such as readings, is kept as it is.
                drawn.add(text.codePointAt(0) > 0x3000 && text.length() == 1 ? text + paint.getColor() : text);
            }

            @Override
            public void drawLine(float startX, float startY, float stopX, float stopY, Paint paint) {
                drawn.add("line");
            }
        });
        return drawn;
    }

    private static List<String> texts(ViewGroup group) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < group.getChildCount(); i++) {
            // Every child is cast to TextView, so a group holding any other view type fails here.
            texts.add(((TextView) group.getChildAt(i)).getText().toString());
        }
        return texts;
    }
}
