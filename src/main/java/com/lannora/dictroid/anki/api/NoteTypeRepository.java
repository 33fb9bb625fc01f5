package com.lannora.dictroid.anki.api;

import android.content.Context;

import com.lannora.dictroid.util.Log;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Note type repository, a wrapper around the backend API.
 */
public class NoteTypeRepository {

	private static final String TAG = "NoteTypeRepository";

	private final Context context;
    AnkiApi api;

	public NoteTypeRepository(Context context) {
		// Keeps the application context so this repository can outlive the calling activity or
		// service without holding on to it.
		this.context = context.getApplicationContext();
		api = new AnkiApi(this.context);
	}

	/**
	 * Add a deck with the given name and description.
	 *
	 * @param name
	 * @param desc
	 * @return ID of the deck
	 */
	public Long addDeck(String name, String desc) {
		return api.addDeck(name, desc);
	}

	/**
	 * Add a new note type into the Anki API.
	 *
	 * @param name
	 * @param fields
	 * @param css
	 * @param deckId
	 * @param sortFieldIndex
	 * @param cardNames
	 * @param fronts
	 * @return the new NoteType, or null in case of errors
	 */
	public NoteType addNoteType(String name, String[] fields, String css, long deckId, int sortFieldIndex,
	                            String[] cardNames, String[] fronts, String[] backs) {
		// A negative id means the backend failed to create the type.
		long id = api.addNoteType(name, fields, css, deckId, sortFieldIndex, cardNames, fronts, backs);
		if (id < 0) return null;
		// The type can be created and still come back null here when the follow-up query fails.
		NoteType nt = api.getNoteType(id);
		if (nt == null)
			Log.d(TAG, "created note type: " + id + " but unable to query!");
		return nt;
	}
	
	/**
	 * @return name of model, if id recognized or null
	 */
	public String getNoteTypeName(long id) {
		Map<String, Long> modelIdMap = api.getNoteTypeIds();
		if (modelIdMap == null) return null;
		// Returns the first entry whose id matches, in the map's iteration order.
		for (Map.Entry<String, Long> ent : modelIdMap.entrySet()) {
			if (ent.getValue() == id) return ent.getKey();
		}
		return null;
	}
	
	/**
	 * Matches names case-insensitively, unlike findNoteTypeByName. Returns -1 when the map is
	 * unavailable or nothing matches.
	 */
	public long getNoteTypeId(String name) {
		Map<String, Long> modelIdMap = api.getNoteTypeIds();
		if (modelIdMap == null) return -1;
		for (Map.Entry<String, Long> ent : modelIdMap.entrySet()) {
			if (ent.getKey().equalsIgnoreCase(name)) return ent.getValue();
		}
		return -1;
	}
	
	/**
	 * @return name of the deck, if id recognized, or null
	 */
	public String getDeckName(long id) {
		return api.getDeckName(id);
	}

	/**
	 * Matches deck names case-insensitively. Returns -1 when nothing matches.
	 */
	public long getDeckId(String name) {
		return api.getDeckId(name);
	}

	public NoteType findNoteType(long id, int selectedDeckIndex) {
		List<NoteType> noteTypes = api.getNoteTypes(selectedDeckIndex);
		if (noteTypes == null) return null;
		for (NoteType nt : noteTypes)
			if (nt.getId() == id) return nt;
		return null;
	}
	
	public NoteType findNoteTypeByName(String name, int selectedDeckIndex) {
		List<NoteType> noteTypes = api.getNoteTypes(selectedDeckIndex);
		if (noteTypes == null) return null;
		// Matching here is case-sensitive, so "basic" will not find "Basic".
		for (NoteType nt : noteTypes)
			if (nt.getName().equals(name)) return nt;
		return null;
	}

    public List<NoteType> getNoteTypes(int selectedDeckIndex) {
        return api.getNoteTypes(selectedDeckIndex);
    }
	
	public boolean updateFieldNames(long noteTypeId, String[] newFields) {
		return api.updateFieldNames(noteTypeId, newFields, null);
	}

    /**
     *
     * @param note
     * @param addTags tags to add, or null
     * @param removeTags tags to remove, or null
     * @return true if actually updated the note
     */
	public boolean updateNoteTags(Note note, Set<String> addTags, Set<String> removeTags) {
        // getTags() must not return null, because the HashSet copy below would throw.
        Set<String> oldTags = note.getTags();
        // Works on a copy so the note's own tag set is never modified.
        Set<String> newTags = new HashSet<>(oldTags);
        // Removal runs before addition, so a tag in both sets ends up present. For example, old
        // {a, b} with remove {b} and add {b} gives {a, b}: no change, so it returns false without
        // calling the API.
        if (removeTags != null)
            newTags.removeAll(removeTags);
        if (addTags != null)
            newTags.addAll(addTags);

        if (newTags.equals(oldTags)) return false;

		return api.updateNoteTags(note.getId(), newTags);
	}

	/**
	 * Check whether this repository can access any note types at all
	 * 
	 * @return true if this executed successfully, false if API failed
	 */
	public boolean hasNoteTypes() {
		try {
			// Returns true even for an empty list. Only a null result or a thrown error counts as
			// failure.
			return api.getNoteTypes(1) != null;
		} catch (Throwable t) {
			Log.e(TAG, "Unable to get note types", t);
			return false;
		}
	}

}
