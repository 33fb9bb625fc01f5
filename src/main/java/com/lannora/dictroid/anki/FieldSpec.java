/*
 * Names the four core fields and maps a field name back to its spec.
 */
package com.lannora.dictroid.anki;

/**
 * The core fields of the Chinese note type, in the order of a word's keys (traditional,
 * simplified, reading), then the definition.
 */
enum FieldSpec {
    /**
     * The order matters. ChineseAnkiSetup indexes a word's keys by ordinal and sizes its key array
     * by DEFINITION's ordinal, so the keys must come first and DEFINITION last.
     */
    TRADITIONAL("Traditional"),
    SIMPLIFIED("Simplified"),
    READING("Reading"),
    DEFINITION("Definition");

    final String fieldName;

    FieldSpec(String fieldName) {
        this.fieldName = fieldName;
    }

    /**
     * @return the spec of the field, or null for a field that is not a core field (a card type's)
     */
    static FieldSpec fromName(String name) {
        // The match is exact and case-sensitive: "traditional" gives null.
        for (FieldSpec spec : values()) {
            if (spec.fieldName.equals(name)) {
                return spec;
            }
        }
        return null;
    }
}
