/*
 * Tests AnkiHelper.addNote on entries of a Robolectric activity, against a FlashcardProvider
 * registered as the flashcard app's content provider. Each test adds entries by id and then
 * inspects the provider through raw deck and model queries, NoteTypeRepository, toasts and logs.
 * The tests cover updating a word that is added again, deleting by selection, keeping the chosen
 * card type, and finding a renamed note type by its saved id. They also cover recreating the deck
 * and note type after the provider is reset, and refusing to add without the app or its
 * permission.
 */
package com.lannora.dictroid.anki;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.database.Cursor;
import android.net.Uri;
import android.text.SpannableString;
import android.text.Spanned;

import com.lannora.dictroid.anki.api.AnkiApi;
import com.lannora.dictroid.anki.api.FlashcardsContract;
import com.lannora.dictroid.anki.api.NoteType;
import com.lannora.dictroid.anki.api.NoteTypeRepository;
import com.lannora.dictroid.lang.pinyin.MandarinLanguage;
import com.lannora.dictroid.lang.yue.CantoneseAudioSource;
import com.lannora.dictroid.stubs.FlashcardProvider;
import com.lannora.dictroid.ui.ChineseWordSpan;
import com.lannora.dictroid.word.WordSense;
import com.lannora.dictroid.word.zh.HanziWord;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Adding words from an entry screen to the flashcard app's stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class AnkiHelperTest {

    /** The entry screen: entry id i is words[i] with definitions[i]. */
    public static class Screen extends Activity implements AnkiHelper.EntrySource {
        /**
         * An entry's id is its list index, so the add calls in setUp number the entries 0, 1 and
         * 2.
         */
        final List<HanziWord> words = new ArrayList<>();
        final List<CharSequence> definitions = new ArrayList<>();

        @Override
        public WordSense getWord(int id) {
            return words.get(id);
        }

        @Override
        public CharSequence getDefinition(int id) {
            return definitions.get(id);
        }
    }

    private static final List<CardType> ALL = Arrays.asList(CardType.values());
    private Screen screen;
    /**
     * Receives, through chosen::add, the card type each addNote call used.
     */
    private final List<CardType> chosen = new ArrayList<>();

    @Before
    public void setUp() {
        screen = Robolectric.buildActivity(Screen.class).setup().get();
        MandarinLanguage cmn = MandarinLanguage.getInstance();
        // Added twice, as ids 0 and 2, so the second add updates the same note.
        HanziWord pengyou = cmn.createWord("朋友", "朋友", "peng2 you5");
        add(pengyou, "friend");
        add(CantoneseAudioSource.getInstance().createWord("佢哋", "佢哋", "keoi5 dei6"), "they");
        // a '%' before a ChineseWordSpan: the span must still cover its word
        SpannableString definition = new SpannableString("50% friend; cf. 好友");
        // Offsets 16 to 18 cover 好友, because "50% friend; cf. " is sixteen characters long.
        definition.setSpan(new ChineseWordSpan(cmn.createWord("好友", "好友", "hao3 you3")), 16, 18,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        add(pengyou, definition);
    }

    @After
    public void tearDown() {
        // permissionDenied is static, so it is reset here even when a test fails before resetting
        // it itself.
        FlashcardProvider.permissionDenied = false;
    }

    private void add(HanziWord word, CharSequence definition) {
        screen.words.add(word);
        screen.definitions.add(definition);
    }

    private void addNote(CardType cardType, int id) {
        AnkiHelper.addNote(ALL, cardType, id, false, chosen::add, screen);
    }

    private NoteType onlyNoteType() {
        List<NoteType> noteTypes = new NoteTypeRepository(screen).getNoteTypes(0);
        assertEquals(1, noteTypes.size());
        return noteTypes.get(0);
    }

    /** @return the first column of each row */
    private List<Long> query(Uri uri, String column) {
        List<Long> values = new ArrayList<>();
        // Only one column is projected, so column 0 is that column.
        try (Cursor c = screen.getContentResolver().query(uri, new String[] {column}, null, null, null)) {
            while (c.moveToNext()) values.add(c.getLong(0));
        }
        return values;
    }

    private String[] fields(int note) {
        return onlyNoteType().getNotes().get(note).getFieldValues();
    }

    @Test
    public void wordsAreAddedOnceWithTheirFieldsUpdatedWhenAddedAgainAndDeletedBySelection() {
        Robolectric.setupContentProvider(FlashcardProvider.class, FlashcardProvider.AUTHORITY);
        // With no card type given, RECOGNITION is used, as the chosen list shows further down.
        addNote(null, 0);
        assertEquals("Added to flashcards", ShadowToast.getTextOfLatestToast());
        addNote(null, 1);
        // Entry 2 is the same word as entry 0, so this updates note 0 rather than adding a note.
        addNote(null, 2);
        assertEquals("Updated in flashcards", ShadowToast.getTextOfLatestToast());

        List<Long> decks = query(FlashcardsContract.Decks.DECKS_URI, "deck_id");
        assertEquals(1, decks.size());
        // The note type's deck is the one deck that was made.
        assertEquals(decks, query(FlashcardsContract.Models.MODELS_URI, "deck_id"));
        NoteType noteType = onlyNoteType();
        assertArrayEquals(new String[] {"Traditional", "Simplified", "Reading", "Definition", "RecognitionCard",
                "RecallCard"}, noteType.getFieldNames());
        assertEquals(2, noteType.getTemplateCount());
        assertEquals(2, noteType.getNoteCount());
        // Two notes with one card each; RecognitionCard holds "x" and RecallCard is empty.
        assertEquals(2, noteType.getCardCount());
        // Entry 2's definition replaced entry 0's. The '%' is written as %25, and the
        // ChineseWordSpan becomes a span holding traditional, simplified and reading joined by
        // '|'.
        assertArrayEquals(new String[] {"朋友", "朋友", "peng2 you5",
                "50%25 friend; cf. <span class=chinese_word>好友|好友|hao3 you3</span>", "x", ""}, fields(0));
        assertArrayEquals(new String[] {"佢哋", "佢哋", "keoi5 dei6", "they", "x", ""}, fields(1));
        assertEquals(Arrays.asList(CardType.RECOGNITION, CardType.RECOGNITION, CardType.RECOGNITION), chosen);

        // The selection matches the note whose fields start with the Cantonese word.
        assertTrue(noteType.deleteNotes("flds LIKE '佢哋%'"));
        assertEquals(1, noteType.getNoteCount());
        assertEquals(1, noteType.getCardCount());
        // Deleting a note leaves the note type's CSS as it was.
        assertEquals(noteType.getCss(), onlyNoteType().getCss());
    }

    @Test
    public void chosenCardTypeIsKeptAndSavedDeckAndNoteTypeAreFoundOrRecreated() {
        Robolectric.setupContentProvider(FlashcardProvider.class, FlashcardProvider.AUTHORITY);
        addNote(CardType.RECALL, 0);
        // With no card type given, the earlier choice RECALL is reused.
        addNote(null, 1);
        assertEquals(Arrays.asList(CardType.RECALL, CardType.RECALL), chosen);
        // RECALL puts "x" in RecallCard at index 5 and leaves RecognitionCard at index 4 empty.
        assertEquals("x", fields(1)[5]);
        assertEquals("", fields(1)[4]);

        // renamed in the flashcard app: found again by its saved id
        long id = onlyNoteType().getId();
        new AnkiApi(screen).updateNoteType(id, "My words", null, -1, -1);
        addNote(null, 2);
        // The name is still "My words", so the note type was found by its saved id and not
        // recreated under the old name.
        assertEquals("My words", onlyNoteType().getName());
        assertEquals(2, onlyNoteType().getNoteCount());
        assertEquals(1, query(FlashcardsContract.Decks.DECKS_URI, "deck_id").size());

        // the flashcard app's collection is new: the saved deck and note type are gone
        Robolectric.setupContentProvider(FlashcardProvider.class, FlashcardProvider.AUTHORITY);
        // Entry 1 becomes note 0 of a new note type, in a single new deck.
        addNote(null, 1);
        assertEquals(1, query(FlashcardsContract.Decks.DECKS_URI, "deck_id").size());
        assertEquals(1, onlyNoteType().getNoteCount());
        assertEquals("x", fields(0)[5]);
    }

    @Test
    public void nothingIsAddedWithoutTheFlashcardAppOrItsPermission() {
        // No provider is registered yet, so the message asking to install the app is shown.
        addNote(null, 0);
        assertEquals("Install AnkiDroid to add words to flashcards", ShadowToast.getTextOfLatestToast());

        Robolectric.setupContentProvider(FlashcardProvider.class, FlashcardProvider.AUTHORITY);
        FlashcardProvider.permissionDenied = true;
        addNote(null, 0);
        // The refusal is reported under the ErrorReporter log tag, with a message starting with
        // PERMISSION.
        assertTrue(ShadowLog.getLogsForTag("ErrorReporter").get(0).msg.startsWith("PERMISSION"));
        // Reset first, so the checking queries below are not refused as well.
        FlashcardProvider.permissionDenied = false;
        assertEquals(0, query(FlashcardsContract.Decks.DECKS_URI, "deck_id").size());
        assertEquals(0, new NoteTypeRepository(screen).getNoteTypes(0).size());
    }
}
