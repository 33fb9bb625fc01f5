/*
 * Tests NoteTypeRepository and NoteType against a FlashcardProvider registered afresh before each
 * test, so every test starts with no decks or note types. Decks and note types are created and
 * then found again by id, or by name in any case. A note type's templates, CSS, sort field and
 * field names are updated. Notes are found by their first field and updated rather than
 * duplicated, and their tags are swapped. A refused permission makes lookups and additions throw
 * SecurityException, while hasNoteTypes answers false.
 */
package com.lannora.dictroid.anki.api;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.ContentUris;
import android.database.Cursor;
import android.net.Uri;

import com.lannora.dictroid.stubs.FlashcardProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Collections;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class NoteTypeRepositoryTest {

    /**
     * Five fields; the first is the key that findNote looks notes up by.
     */
    private static final String[] FIELDS = {"Simplified", "Traditional", "Pinyin", "Meaning", "Recognition"};
    /**
     * The front shows Simplified only inside the Recognition section, so a note with an empty
     * Recognition field gets no card from this template.
     */
    private static final String FRONT = "{{#Recognition}}{{Simplified}}{{/Recognition}}";

    private NoteTypeRepository repo;

    @Before
    public void setUp() {
        Robolectric.setupContentProvider(FlashcardProvider.class, FlashcardProvider.AUTHORITY);
        repo = new NoteTypeRepository(RuntimeEnvironment.getApplication());
    }

    private NoteType addNoteType(long deckId) {
        return repo.addNoteType("Chinese Type", FIELDS, ".card {}", deckId, 0,
                new String[] {"Recognition"}, new String[] {FRONT}, new String[] {"{{Meaning}}"});
    }

    @Test
    public void deckAndNoteTypeAreCreatedOnceAndFoundAgain() {
        // -1 means there is no deck of that name.
        assertEquals(-1, repo.getDeckId("Chinese"));
        long deckId = repo.addDeck("Chinese", "words");
        // Deck names match regardless of case.
        assertEquals(deckId, repo.getDeckId("chinese"));
        assertEquals("Chinese", repo.getDeckName(deckId));
        // An unknown deck id gives null.
        assertNull(repo.getDeckName(deckId + 1));

        NoteType created = addNoteType(deckId);
        NoteType byName = repo.findNoteTypeByName("Chinese Type", 2);
        assertEquals(created.getId(), byName.getId());
        assertArrayEquals(FIELDS, byName.getFieldNames());
        assertEquals(1, byName.getTemplateCount());
        assertEquals(".card {}", byName.getCss());
        assertEquals("Chinese Type", repo.findNoteType(created.getId(), 2).getName());
        // Asking for more fields (six) than the note type has (five) finds nothing.
        assertNull(repo.findNoteType(created.getId(), FIELDS.length + 1));
        assertEquals(created.getId(), repo.getNoteTypeId("chinese type"));
        assertEquals("Chinese Type", repo.getNoteTypeName(created.getId()));
        assertTrue(repo.hasNoteTypes());
    }

    @Test
    public void noteTypeUpdateSetsCardTemplatesAndRenamesFields() {
        NoteType noteType = addNoteType(repo.addDeck("Chinese", null));
        long noteId = noteType.addNote(-1, new String[] {"朋友", "朋友", "peng2 you5", "friend", "x"}, null);
        // A non-negative id means the note was added.
        assertTrue(noteId >= 0);

        assertTrue(noteType.updateNoteType("Chinese Type", ".new {}", -1, 2,
                new String[] {"Reading"}, new String[] {"{{Pinyin}}"}, new String[] {"{{Simplified}}"}));
        NoteType updated = repo.findNoteType(noteType.getId(), 2);
        assertEquals(".new {}", updated.getCss());
        // The 2 passed to updateNoteType has become the sort field index.
        assertEquals(2, updated.getSortFieldIndex());
        // The templates live under the note type's own URI: the models URI, then its id, then
        // "templates".
        Uri templates = Uri.withAppendedPath(
                ContentUris.withAppendedId(FlashcardsContract.Models.MODELS_URI, noteType.getId()), "templates");
        try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(templates,
                new String[] {"name", "question_format", "answer_format"}, null, null, null)) {
            assertTrue(c.moveToFirst());
            // The single template was replaced: its name is Reading, its front {{Pinyin}} and its
            // back {{Simplified}}.
            assertEquals("Reading", c.getString(0));
            assertEquals("{{Pinyin}}", c.getString(1));
            assertEquals("{{Simplified}}", c.getString(2));
        }

        String[] moreFields = Arrays.copyOf(FIELDS, FIELDS.length + 1);
        moreFields[FIELDS.length] = "Production";
        assertTrue(repo.updateFieldNames(noteType.getId(), moreFields));
        assertEquals(moreFields.length, noteType.getFieldCount());
        // Adding a sixth field name also gives the existing note a sixth value.
        assertEquals(moreFields.length, noteType.findNote("朋友").getFieldValues().length);
    }

    @Test
    public void noteIsFoundByKeyAndUpdatedInsteadOfDuplicated() {
        long deckId = repo.addDeck("Chinese", null);
        NoteType noteType = addNoteType(deckId);
        long noteId = noteType.addNote(deckId, new String[] {"朋友", "朋友", "peng2 you5", "friend", "x"},
                Collections.singleton("dict"));
        noteType.addNote(deckId, new String[] {"老师", "老師", "lao3 shi1", "teacher", null}, null);
        // Two notes but only one card, because 老师's Recognition value is null and its front is
        // therefore empty.
        assertEquals(1, noteType.getCardCount());

        Note note = noteType.findNote("朋友");
        assertEquals(noteId, note.getId());
        assertEquals(Collections.singleton("dict"), note.getTags());
        // A null field value is stored as an empty string.
        assertEquals("", noteType.findNote("老师").getFieldValues()[4]);
        // A key with no note gives null.
        assertNull(noteType.findNote("同学"));

        // Cloned so that the edit reaches the provider only through updateNotes.
        String[] values = note.getFieldValues().clone();
        values[3] = "friend; companion";
        // One note is updated and the count stays at two, so the key matched the existing note
        // instead of adding a copy.
        assertEquals(1, noteType.updateNotes(deckId, Collections.singletonList(values), null));
        assertEquals(2, noteType.getNoteCount());
        assertEquals("friend; companion", noteType.findNote("朋友").getFieldValues()[3]);
        assertEquals(1, noteType.getCardCount());

        // Adding a tag the note already has changes nothing and returns false.
        assertFalse(repo.updateNoteTags(note, Collections.singleton("dict"), null));
        // Adds hsk1 and removes dict in one call.
        assertTrue(repo.updateNoteTags(note, Collections.singleton("hsk1"), Collections.singleton("dict")));
        Set<String> tags = noteType.findNote("朋友").getTags();
        assertEquals(Collections.singleton("hsk1"), tags);
    }

    @Test
    public void refusedPermissionSurfacesAsSecurityException() {
        // The flag is static, so the finally block resets it even when an assertion fails.
        FlashcardProvider.permissionDenied = true;
        try {
            assertThrows(SecurityException.class, () -> repo.findNoteTypeByName("Chinese Type", 2));
            assertThrows(SecurityException.class, () -> repo.getDeckId("Chinese"));
            assertThrows(SecurityException.class, () -> repo.addDeck("Chinese", null));
            // hasNoteTypes reports false instead of throwing.
            assertFalse(repo.hasNoteTypes());
        } finally {
            FlashcardProvider.permissionDenied = false;
        }
    }
}
