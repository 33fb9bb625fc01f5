/*
 * Translates note, note type, deck and template operations into ContentResolver queries, inserts,
 * updates and deletes on the flashcard app's provider URIs. Inserts yield an id parsed from the
 * returned URI, or -1; updates report success when at least one row changed. Notes are found by
 * reading every note of a type and comparing first fields in memory, and updateNotes relies on
 * this to choose between adding and updating. Each NoteType keeps a reference to this AnkiApi.
 */
package com.lannora.dictroid.anki.api;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.lannora.dictroid.util.StringHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import static com.lannora.dictroid.anki.api.FlashcardsContract.Decks.DECKS_URI;
import static com.lannora.dictroid.anki.api.FlashcardsContract.Models.MODELS_URI;
import static com.lannora.dictroid.anki.api.FlashcardsContract.Models.MODEL_PROJECTION;
import static com.lannora.dictroid.anki.api.FlashcardsContract.Notes.NOTES_URI;
import static com.lannora.dictroid.anki.api.FlashcardsContract.Notes.NOTES_V2_URI;

/**
 * Calls the flashcard app's content provider described by {@link FlashcardsContract}. Field values
 * are stored joined by the unit separator, tags joined by spaces. When the provider refuses a
 * caller without its permission, the SecurityException reaches the caller. A provider that is not
 * installed gives null cursors: look-ups then return null, -1 or 0.
 */
public class AnkiApi {

	/**
	 * Joining and splitting both use this character, so a field value that contains it is read
	 * back as extra fields.
	 */
	private static final String FIELD_SEPARATOR = "\u001f";

	private final ContentResolver resolver;

	public AnkiApi(Context context) {
		resolver = context.getContentResolver();
	}

	/**
	 * @return ID of the new deck, or -1 if the provider did not add it
	 */
	public Long addDeck(String name, String desc) {
		ContentValues values = new ContentValues();
		values.put("deck_name", name);
		values.put("deck_desc", desc);
		return idOf(resolver.insert(DECKS_URI, values));
	}

	/**
	 * @return name of the deck, or null if there is no deck with this id
	 */
	public String getDeckName(long deckId) {
		// try-with-resources skips closing a null cursor, so a missing provider reaches the null
		// check instead of throwing.
		try (Cursor c = resolver.query(ContentUris.withAppendedId(DECKS_URI, deckId),
				new String[] {"deck_name"}, null, null, null)) {
			return c != null && c.moveToFirst() ? c.getString(0) : null;
		}
	}

	/**
	 * Deck names match case-insensitively, as in the flashcard app.
	 *
	 * @return id of the deck, or -1 if there is none with this name
	 */
	public long getDeckId(String name) {
		try (Cursor c = resolver.query(DECKS_URI, new String[] {"deck_id", "deck_name"}, null, null, null)) {
			// Every deck is read and the first case-insensitive match wins: "chinese" finds a deck
			// named "Chinese".
			while (c != null && c.moveToNext())
				if (c.getString(1).equalsIgnoreCase(name)) return c.getLong(0);
		}
		return -1;
	}

	/**
	 * Adds a note type with one card template per card name.
	 *
	 * @return ID of the note type, or -1 if it could not be added
	 */
	public long addNoteType(String name, String[] fields, String css, long deckId, int sortField,
	                        String[] cardNames, String[] fronts, String[] backs) {
		ContentValues values = new ContentValues();
		values.put("name", name);
		values.put("field_names", joinFields(fields));
		values.put("num_cards", cardNames.length);
		values.put("css", css);
		values.put("deck_id", deckId);
		values.put("sort_field_index", sortField);
		// If the insert fails, the loop below does not run and -1 comes back. Template i must
		// already exist, so fronts and backs need at least as many entries as cardNames, the
		// num_cards written above. The first failed update returns -1, and the inserted note type
		// is left as it is.
		long id = idOf(resolver.insert(MODELS_URI, values));
		// The provider creates the templates; each then gets its name, front and back.
		for (int i = 0; id >= 0 && i < cardNames.length; i++)
			if (!updateTemplate(id, i, cardNames[i], fronts[i], backs[i])) return -1;
		return id;
	}

	public NoteType getNoteType(long id) {
		try (Cursor c = resolver.query(ContentUris.withAppendedId(MODELS_URI, id), MODEL_PROJECTION,
				null, null, null)) {
			// Null for an unknown id as well as for a missing provider.
			return c != null && c.moveToFirst() ? toNoteType(c) : null;
		}
	}

	/**
	 * @return note type ids by name, or null if the provider is not available
	 */
	public Map<String, Long> getNoteTypeIds() {
		// minFields 0 keeps every note type.
		List<NoteType> noteTypes = getNoteTypes(0);
		if (noteTypes == null) return null;
		Map<String, Long> ids = new LinkedHashMap<>();
		// The provider's order is kept; of two note types with the same name, the later id
		// replaces the earlier.
		for (NoteType nt : noteTypes) ids.put(nt.getName(), nt.getId());
		return ids;
	}

	/**
	 * @return the note types with at least minFields fields, or null if the provider is not available
	 */
	public List<NoteType> getNoteTypes(int minFields) {
		try (Cursor c = resolver.query(MODELS_URI, MODEL_PROJECTION, null, null, null)) {
			if (c == null) return null;
			List<NoteType> noteTypes = new ArrayList<>();
			while (c.moveToNext()) {
				NoteType nt = toNoteType(c);
				if (nt.getFieldNames().length >= minFields) noteTypes.add(nt);
			}
			return noteTypes;
		}
	}

	// Reads the columns by their position in MODEL_PROJECTION.
	private NoteType toNoteType(Cursor c) {
		// Columns 0 to 4 and 6 of MODEL_PROJECTION, in that order, feed the NoteType constructor.
		// The split limit -1 keeps trailing empty field names, so the count stays right.
		return new NoteType(this, c.getLong(0), c.getString(1), c.getString(2).split(FIELD_SEPARATOR, -1),
				c.getInt(3), c.getString(4), c.getInt(6));
	}

	public int getFieldCount(long id) {
		NoteType nt = getNoteType(id);
		// Also 0 when the note type does not exist.
		return nt == null ? 0 : nt.getFieldNames().length;
	}

	/**
	 * Renames the note type's fields by position; notes get empty values for added fields.
	 *
	 * @param css the new CSS, or null to keep it
	 */
	public boolean updateFieldNames(long id, String[] fieldNames, String css) {
		ContentValues values = new ContentValues();
		values.put("field_names", joinFields(fieldNames));
		if (css != null) values.put("css", css);
		// True when the provider changed at least one row.
		return resolver.update(ContentUris.withAppendedId(MODELS_URI, id), values, null, null) > 0;
	}

	/**
	 * A null name or css and a negative deckId or sortFieldIndex leave that property unchanged.
	 */
	public boolean updateNoteType(long id, String name, String css, long deckId, int sortFieldIndex) {
		ContentValues values = new ContentValues();
		if (name != null) values.put("name", name);
		if (css != null) values.put("css", css);
		// Only negative values are left out, so deck 0 is written.
		if (deckId >= 0) values.put("deck_id", deckId);
		if (sortFieldIndex >= 0) values.put("sort_field_index", sortFieldIndex);
		return resolver.update(ContentUris.withAppendedId(MODELS_URI, id), values, null, null) > 0;
	}

	/**
	 * Sets the name and the front and back templates of the note type's card template at index.
	 */
	public boolean updateTemplate(long id, int index, String cardName, String front, String back) {
		ContentValues values = new ContentValues();
		values.put("name", cardName);
		values.put("question_format", front);
		values.put("answer_format", back);
		// Targets the templates path of the note type with the index appended.
		return resolver.update(ContentUris.withAppendedId(templatesUri(id), index), values, null, null) > 0;
	}

	/**
	 * @return the number of cards of this note type's notes
	 */
	public int getCardCount(long id) {
		int count = 0;
		// Sums card_count over the note type's templates; without a provider the sum is 0.
		try (Cursor c = resolver.query(templatesUri(id), new String[] {"card_count"}, null, null, null)) {
			while (c != null && c.moveToNext()) count += c.getInt(0);
		}
		return count;
	}

	private static Uri templatesUri(long noteTypeId) {
		return Uri.withAppendedPath(ContentUris.withAppendedId(MODELS_URI, noteTypeId), "templates");
	}

	/**
	 * Null values are stored as empty fields. The cards go to deckId, or the note type's deck if
	 * it is negative.
	 *
	 * @return ID of the note, or -1 if it could not be added
	 */
	public long addNote(long noteTypeId, long deckId, String[] fieldValues, Set<String> tags) {
		ContentValues values = noteValues(fieldValues, tags);
		values.put("mid", noteTypeId);
		// A negative deckId is sent as it is; the deck choice is left to the provider.
		values.put("deck_id", deckId);
		return idOf(resolver.insert(NOTES_URI, values));
	}

	/**
	 * Writes each value array and its tags (if tagsList and the set are not null) to the note whose
	 * first field equals the array's first value, or adds it as a new note to deckId if there is none.
	 *
	 * @return the number of notes written
	 */
	public int updateNotes(long noteTypeId, long deckId, List<String[]> fieldValuesList,
	                       List<Set<String>> tagsList) {
		int count = 0;
		for (int i = 0; i < fieldValuesList.size(); i++) {
			String[] fieldValues = fieldValuesList.get(i);
			// A non-null tagsList needs an entry for each value array.
			Set<String> tags = tagsList == null ? null : tagsList.get(i);
			// Each value array is matched on its first field alone, and findNotes reads all notes
			// of the type each time, so n arrays cost n full scans.
			List<Note> notes = findNotes(noteTypeId, Collections.singleton(fieldValues[0]));
			// A missing provider ends the loop, leaving count at the notes written so far.
			if (notes == null) break;
			// When several notes share the key, only the first is updated.
			if (notes.isEmpty() ? addNote(noteTypeId, deckId, fieldValues, tags) >= 0
					: updateNote(notes.get(0).getId(), fieldValues, tags)) count++;
		}
		return count;
	}

	public boolean updateNoteTags(long noteId, Set<String> tags) {
		// Null field values leave the fields untouched; only the tags are written.
		return updateNote(noteId, null, tags);
	}

	private boolean updateNote(long noteId, String[] fieldValues, Set<String> tags) {
		return resolver.update(ContentUris.withAppendedId(NOTES_URI, noteId), noteValues(fieldValues, tags),
				null, null) > 0;
	}

	private static ContentValues noteValues(String[] fieldValues, Set<String> tags) {
		ContentValues values = new ContentValues();
		if (fieldValues != null) values.put("flds", joinFields(fieldValues));
		// Tags are joined with single spaces and read back by splitting on spaces, so a tag must
		// not contain one.
		if (tags != null) values.put("tags", TextUtils.join(" ", tags));
		return values;
	}

	/**
	 * @return the notes of this note type whose first field is one of the keys, or null if the
	 * provider is not available
	 */
	public List<Note> findNotes(long noteTypeId, Collection<String> keys) {
		List<Note> notes = getNotes(noteTypeId);
		if (notes == null) return null;
		List<Note> found = new ArrayList<>();
		// Matching uses keys.contains, so it is exact and follows the collection's equality.
		for (Note note : notes)
			if (keys.contains(note.getFieldValues()[0])) found.add(note);
		return found;
	}

	public List<Note> getNotes(long noteTypeId) {
		try (Cursor c = queryNotes(noteTypeId, "_id", "flds", "tags")) {
			if (c == null) return null;
			List<Note> notes = new ArrayList<>();
			while (c.moveToNext()) {
				// Trimming first and splitting on runs of spaces drop empty tags. TextUtils.split
				// returns an empty array for empty text, so a note without tags gets an empty set.
				Set<String> tags = new HashSet<>(Arrays.asList(TextUtils.split(c.getString(2).trim(), " +")));
				notes.add(new Note(c.getLong(0), c.getString(1).split(FIELD_SEPARATOR, -1), tags));
			}
			return notes;
		}
	}

	/**
	 * @return the number of notes of this note type matching the selection that were deleted
	 */
	public int deleteNotes(long noteTypeId, String selection) {
		// The parentheses keep an OR in the selection inside the mid test: "a OR b" becomes "mid=?
		// AND (a OR b)".
		return resolver.delete(NOTES_URI, "mid=? AND (" + selection + ")",
				new String[] {String.valueOf(noteTypeId)});
	}

	public int getNoteCount(long noteTypeId) {
		try (Cursor c = queryNotes(noteTypeId, "_id")) {
			// The cursor's row count, or 0 without a provider.
			return c == null ? 0 : c.getCount();
		}
	}

	private Cursor queryNotes(long noteTypeId, String... projection) {
		return resolver.query(NOTES_V2_URI, projection, "mid=?", new String[] {String.valueOf(noteTypeId)}, null);
	}

	private static String joinFields(String[] values) {
		// Copied so the caller's array keeps its nulls.
		String[] fields = values.clone();
		StringHelper.replaceNullsWithEmpty(fields);
		return TextUtils.join(FIELD_SEPARATOR, fields);
	}

	private static long idOf(Uri uri) {
		// A null URI becomes -1; otherwise the id is parsed from the URI's last segment.
		return uri == null ? -1 : ContentUris.parseId(uri);
	}
}
