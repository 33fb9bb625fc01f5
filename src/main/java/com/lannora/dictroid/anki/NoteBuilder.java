/*
 * Bridges a setup's field layout to a note type's. buildValues lets the setup fill its fields on a
 * copy of the card type mask, then reorders them by name into the note type's order. isValid
 * checks that the note type has every enabled card type's field, and buildSortField picks the key
 * the note is found by.
 */
package com.lannora.dictroid.anki;

import com.lannora.dictroid.anki.api.NoteType;
import com.lannora.dictroid.util.StringHelper;
import com.lannora.dictroid.word.WordSense;

import java.util.Arrays;
import java.util.List;

/**
 * Builds the field values of a note of one note type: each of the note type's fields gets the
 * value of the setup's field of the same name, the card type fields the mask of the enabled card
 * types.
 */
class NoteBuilder {

    private final String[] cardTypeMask;
    private final NoteType noteType;
    private final AnkiNoteSetup<?> setup;

    /**
     * @param cardTypeMask parallel to the setup's field names (see AnkiNoteSetup.buildEnabledMask)
     */
    NoteBuilder(String[] cardTypeMask, NoteType noteType, AnkiNoteSetup<?> setup) {
        this.cardTypeMask = cardTypeMask;
        this.noteType = noteType;
        this.setup = setup;
    }

    /**
     * @return values parallel to the note type's field names; null where the setup has none
     */
    String[] buildValues(WordSense word, CharSequence definition, String segmentWord, long modDate) {
        // A clone, so the mask stays intact for isValid and later builds; the setup fills its
        // values into this copy.
        String[] setupValues = cardTypeMask.clone();
        setup.fillFieldValuesFromWord(word, definition, segmentWord, modDate, false, setupValues);
        List<String> setupNames = Arrays.asList(setup.getFieldNames());
        String[] names = noteType.getFieldNames();
        String[] values = new String[names.length];
        for (int i = 0; i < names.length; i++) {
            // Matched by name, so the order may differ: note type fields [Definition, Extra] get
            // [the setup's Definition value, null].
            int index = setupNames.indexOf(names[i]);
            values[i] = index < 0 ? null : setupValues[index];
        }
        return values;
    }

    /**
     * @return the value the flashcard app finds the note by (its first field), or null if blank
     */
    String buildSortField(String[] values) {
        // An empty array or a blank first value both give null.
        return values.length == 0 || StringHelper.isBlank(values[0]) ? null : values[0];
    }

    /**
     * @return true if the note type has the field of every enabled card type, so that a note
     * gets the cards chosen
     */
    boolean isValid() {
        List<String> names = Arrays.asList(noteType.getFieldNames());
        String[] setupNames = setup.getFieldNames();
        for (int i = 0; i < setupNames.length; i++) {
            // A disabled card type, null in the mask, never fails the check.
            if (cardTypeMask[i] != null && !names.contains(setupNames[i])) {
                return false;
            }
        }
        return true;
    }
}
