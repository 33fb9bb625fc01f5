package com.lannora.dictroid.anki.api;

import java.util.Collections;
import java.util.List;
import java.util.Set;

/**
 * Simple holder for note model data.
 *
 */
public class NoteType {

	private static final String TAG = "NoteType";

	private final long id;
	private final String name;
	private final String[] fieldNames;
	private final int templateCount;
	private String css;
	private final int sortFieldIndex;
	private final AnkiApi api;

	NoteType(AnkiApi api, long id, String name, String[] fieldNames, int templateCount, String css, int sortFieldIndex) {
		this.api = api;
        this.id = id;
		this.name = name;
		this.fieldNames = fieldNames;
		this.templateCount = templateCount;
		this.css = css;
		this.sortFieldIndex = sortFieldIndex;
	}

	public long getId() {
		return id;
	}

	public String getName() {
		return name;
	}
	
	/**
	 * 
	 * @return array of field names for this model
	 */
	public String[] getFieldNames() {
		return fieldNames;
	}
	
	public int getTemplateCount() {
		return templateCount;
	}
	
	public String getCss() {
		return css;
	}
	
	public int getSortFieldIndex() {
		return sortFieldIndex;
	}
	
	public long addNote(long deckId, String[] fieldValues, Set<String> tags) {
		return api.addNote(id, deckId, fieldValues, tags);
	}
	
	public int updateNotes(long deckId, List<String[]> fieldValuesList, List<Set<String>> tags) {
		return api.updateNotes(id, deckId, fieldValuesList, tags);
	}
	
	/**
	 * @return the first note matching the key, or null if none.
	 */
	public Note findNote(String key) {
		// A single key is wrapped in a one-element set. Only the first match is returned.
		List<Note> notes = api.findNotes(id, Collections.singleton(key));
		// A null result and an empty result both yield null.
		return notes == null ? null : notes.isEmpty() ? null : notes.get(0);
	}
	
	public int getFieldCount() {
		return api.getFieldCount(id);
	}

	public List<Note> getNotes() {
		return api.getNotes(id);
	}
	
	// deletes the notes of this note type that match the selection
	public boolean deleteNotes(String selection) {
		return api.deleteNotes(id, selection) > 0;
	}
		
	public boolean updateNoteType(String name, String css, long deckId, int sortFieldIndex, String[] cardNames, String[] fronts, String[] backs) {
		if (api.updateNoteType(id, name, css, deckId, sortFieldIndex)) {
			// Sets the card templates by position: fronts and backs must have at least as many
			// entries as cardNames. On the first template that fails, this stops and returns false.
			// The note type and any earlier templates stay updated.
			int cardCount = cardNames.length;
			for (int i=0; i<cardCount; i++) {
				if (!api.updateTemplate(id, i, cardNames[i], fronts[i], backs[i])) 
					return false;
			}
			return true;
		} else
			return false;
	}
		
	public int getCardCount() {
		return api.getCardCount(id);
	}
	
	public int getNoteCount() {
		return api.getNoteCount(id);
	}
	
	@Override 
	public String toString() {
		// For example, name "Basic" with id 42 gives "Basic (42)".
		return String.format("%s (%d)", name, id);
	}
	
}
