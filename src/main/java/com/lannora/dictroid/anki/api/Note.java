package com.lannora.dictroid.anki.api;

import java.util.Set;

/**
 * Simple holder for Anki note data
 */
public class Note {

	private final long id;
	private final String[] fieldValues;
    private final Set<String> tags;

	/**
	 * Stores the array and set as given, so getters hand out the same objects and changes to them
	 * are visible here.
	 */
	Note(long id, String[] fieldValues, Set<String> tags) {
		this.id = id;
		this.fieldValues = fieldValues;
        this.tags = tags;
	}

	public long getId() {
		return id;
	}

	/**
	 * Get the values of this note.
	 *
	 * @return array of String field values
	 */
	public String[] getFieldValues() {
		return fieldValues;
	}

    public Set<String> getTags() {
        return tags;
    }
}
