/*
 * Adapts AnkiNoteSetup to HanziWord. The note's fields are the four FieldSpec names followed by
 * the card type fields, with Traditional as the sort field and "zh" as the language.
 * buildFieldValues turns a word's three keys and its definition into field values, and toFieldList
 * reads the keys back from a note. Both map through the inherited fieldSpecs array.
 */
package com.lannora.dictroid.anki;

import android.content.Context;

import com.lannora.dictroid.anki.api.NoteTypeRepository;
import com.lannora.dictroid.word.zh.HanziWord;

import java.util.Arrays;
import java.util.List;

/**
 * Notes of Chinese words, Mandarin or Cantonese (the word's own language gives the reading): the
 * fields of {@link FieldSpec}, then one field per {@link CardType}. The traditional characters are
 * the first field, which notes are found by.
 */
class ChineseAnkiSetup extends AnkiNoteSetup<HanziWord> {

    ChineseAnkiSetup(NoteTypeRepository api, Context context) {
        super(coreFieldNames(), FieldSpec.TRADITIONAL.fieldName, CardType.values(), "zh", api, context);
    }

    private static String[] coreFieldNames() {
        FieldSpec[] specs = FieldSpec.values();
        String[] names = new String[specs.length];
        for (int i = 0; i < specs.length; i++) {
            names[i] = specs[i].fieldName;
        }
        return names;
    }

    /**
     * @param wordStrings the word's keys: traditional, simplified, reading
     * @param definition  the definition, whose ChineseWordSpans become chinese_word spans
     */
    @Override
    protected String[] buildFieldValues(List<String> wordStrings, CharSequence definition,
                                        String segmentWord, long modDate) {
        String[] values = new String[fieldSpecs.length];
        for (int i = 0; i < values.length; i++) {
            FieldSpec spec = fieldSpecs[i];
            if (spec == FieldSpec.DEFINITION) {
                values[i] = toHtmlField(definition);
            } else if (spec != null) {
                // Word keys are indexed by the spec's ordinal: TRADITIONAL reads
                // wordStrings.get(0), SIMPLIFIED 1 and READING 2. Fields with a null spec stay
                // null.
                values[i] = encodeSpecialChars(wordStrings.get(spec.ordinal()));
            }
        }
        return values;
    }

    /**
     * @return the word's keys (traditional, simplified, reading) from field values parallel to
     * the field names
     */
    @Override
    protected List<String> toFieldList(String[] fieldValues) {
        // DEFINITION's ordinal is 3, so the array holds exactly the three keys; a key whose field
        // is missing stays null.
        String[] keys = new String[FieldSpec.DEFINITION.ordinal()];
        for (int i = 0; i < fieldSpecs.length; i++) {
            FieldSpec spec = fieldSpecs[i];
            if (spec != null && spec != FieldSpec.DEFINITION) {
                keys[spec.ordinal()] = decodeFieldValue(fieldValues[i]);
            }
        }
        return Arrays.asList(keys);
    }

    @Override
    protected boolean isCoreField(String fieldName) {
        // True only for the four FieldSpec names; "RecallCard" gives false.
        return FieldSpec.fromName(fieldName) != null;
    }
}
