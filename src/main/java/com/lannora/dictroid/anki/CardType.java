/*
 * Gives each card type its template name, its trigger field, and its front and back templates in
 * the flashcard app's template syntax. The front is wrapped in a section on the type's field, so
 * an empty field means no card. The back repeats the front and adds the rest. hanzi builds the
 * character block that ScriptHelper's style sheet trims to one script.
 */
package com.lannora.dictroid.anki;

import android.content.Context;

import com.lannora.dictroid.util.Language;

/**
 * The kinds of card the app's note type makes, one card template each. A note gets a card of a
 * type only when the type's own field is filled, because the front template is a section of that
 * field. The name of the constant is the code kept in the settings.
 */
public enum CardType {
    /** The characters on the front; the reading and the definition on the back. */
    RECOGNITION("Recognition"),
    /** The definition on the front; the characters and the reading on the back. */
    RECALL("Recall");

    private final String name;

    CardType(String name) {
        this.name = name;
    }

    /**
     * @return the card type whose toString is code, or null if there is none
     */
    public static CardType fromCode(String code) {
        for (CardType cardType : values()) {
            // Codes are compared with toString, which for these constants is the constant name:
            // "RECALL" gives RECALL, while "Recall" or null gives null.
            if (cardType.toString().equals(code)) {
                return cardType;
            }
        }
        return null;
    }

    /**
     * @return the field names of the card types, in the same order
     */
    public static String[] fieldNamesOf(CardType[] cardTypes) {
        String[] names = new String[cardTypes.length];
        for (int i = 0; i < cardTypes.length; i++) {
            names[i] = cardTypes[i].getFieldName();
        }
        return names;
    }

    /**
     * @return the name of the card template
     */
    public String getName() {
        return name;
    }

    /**
     * @return the field that, when filled, makes a card of this type for the note
     */
    public String getFieldName() {
        // e.g. RECOGNITION gives "RecognitionCard".
        return name + "Card";
    }

    public String getFrontTemplate(Language lang, boolean ankiDroid, Context context) {
        String front = this == RECOGNITION ? hanzi(lang) : DEFINITION;
        // For RECALL: {{#RecallCard}}<div class=definition>{{Definition}}</div>{{/RecallCard}}.
        return "{{#" + getFieldName() + "}}" + front + "{{/" + getFieldName() + "}}";
    }

    public String getBackTemplate(Language lang, boolean ankiDroid, Context context) {
        // {{FrontSide}} repeats the front above the hr marked as the answer.
        return "{{FrontSide}}<hr id=answer>" + (this == RECOGNITION ? READING + DEFINITION : hanzi(lang) + READING);
    }

    private static final String READING = "<div class=reading>{{Reading}}</div>";
    private static final String DEFINITION = "<div class=definition>{{Definition}}</div>";

    // the style sheet shows one script or both (ScriptHelper)
    private static String hanzi(Language lang) {
        // Both scripts are always in the markup; the lang attribute comes from the language code.
        return "<div class=hanzi lang=" + lang.getCode() + "><span class=traditional>{{Traditional}}</span>"
                + " <span class=simplified>{{Simplified}}</span></div>";
    }
}
